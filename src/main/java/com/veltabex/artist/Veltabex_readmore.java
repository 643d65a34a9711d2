/*
 * Shows the HTML content of one item as scrollable text under a navigation bar. onCreate reads the
 * bar title and the serialized item from the fragment arguments, and onCreateView inflates the
 * layout, looks up the bar views and fills the text view before styling the bar. Of the four bar
 * buttons only the left one stays visible, and pressing it posts BACK_FRAGMENTVIEW to
 * MainActivity's static handler.
 */
package com.veltabex.artist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.veltabex.VeltabexItem;

public class Veltabex_readmore extends Fragment {

    private final static String TAG = "Veltabex_Menu_Settings";
    private final static int NOTIFYDATASETCHANGED = 0xab00;

    private Button mBtnNaviLeft1;
    private Button mBtnNaviLeft2;
    private Button mBtnNaviRight1;
    private Button mBtnNaviRight2 = null;
    private TextView mTxtNaviTitle = null;
    String strNaviTitle = null;
    private TextView textTitleId;

    private ViewGroup mViewGroup = null;
    private VeltabexItem cellVeltabexItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional here; when they are missing, strNaviTitle stays null and
        // cellVeltabexItem stays null, which the text setup in onCreateView does not tolerate.
        Bundle bundle = getArguments();
        if(bundle != null) {
            strNaviTitle = bundle.getString("strNaviTitle");
            cellVeltabexItem = (VeltabexItem)bundle.getSerializable("qobuzitem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_veltabex_readmore, container, false);

        mBtnNaviLeft1 = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
        mBtnNaviLeft2 = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
        mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
        mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
        mTxtNaviTitle = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
        textTitleId = (TextView) mViewGroup.findViewById(R.id.textLabel);

        // Needs the "qobuzitem" argument. Without it cellVeltabexItem is null and this line throws.
        // Html.fromHtml renders the markup instead of showing raw tags.
        textTitleId.setText(Html.fromHtml(cellVeltabexItem.getContent()));
        // Lets the TextView scroll its own content by touch, so long text does not need a
        // surrounding ScrollView.
        textTitleId.setMovementMethod(new ScrollingMovementMethod());

        // Must come after the findViewById calls above, because initSkinNavibar dereferences every
        // bar field without null checks.
        initSkinNavibar();
        return mViewGroup;
    }

    /**
     * Hides the second left button and both right buttons, turns the first left button into a back
     * button and puts the argument title in the centre label.
     */
    public void initSkinNavibar() {

        mBtnNaviLeft1.setVisibility(View.VISIBLE);
        mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);

        mBtnNaviLeft2.setVisibility(View.GONE);

        mTxtNaviTitle.setText(strNaviTitle);
        mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

        mBtnNaviRight1.setVisibility(View.GONE);
        mBtnNaviRight2.setVisibility(View.GONE);

        mBtnNaviLeft1.setOnClickListener(onBackClickListener);
    }

    /**
     * Only posts a message; the fragment itself is not popped here.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);

        }
    };
}
