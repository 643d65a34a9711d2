/*
 * Shows a two-column grid of genres, each with a cover image and a name. The list is requested in
 * onCreate and parsed from a JSON array into TIDALItem entries held in arrGenres. The response can
 * arrive before the view exists, so the callback switches the loading spinner through getProgress
 * and asks the main-thread handler, once it exists, to refresh the adapter. Tapping a cell sends
 * its item through the same handler, which replaces this screen with a second-level genre view.
 * The search button opens an input dialog that replaces it with a search view instead. bViewShow
 * records that the user has moved on, so a rebuilt view keeps the spinner hidden.
 */
package com.renlatra;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.browser.Browser;
import com.ixvetor.fragment.BaseContainerFragment;
import com.squareup.picasso.Picasso;
import com.renlatra.genres.TIDAL_Menu_Genres_SecondView;
import com.renlatra.search.TIDAL_Search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Menu_Genres extends Fragment {

	private static final String			TAG							= "TIDAL_Menu_Genres";

	private Button						mBtnNaviLeft1				= null;
	private Button						mBtnNaviLeft2				= null;

	private Button						mBtnNaviRight1				= null;
	private Button						mBtnNaviRight2				= null;

	private TextView					mTxtNaviTitle				= null;

	private ViewGroup					mViewGroup					= null;
	private RecyclerView				recyclerview				= null;

	private FrameLayout					mProgressLoading			= null;
	/**
	 * True once the spinner should be hidden; getProgress reads it to choose between GONE and
	 * VISIBLE.
	 */
	private boolean						bProgressDisable			= false;
	/**
	 * Message code for refreshing the adapter; the handler switches on msg.what, so it must differ
	 * from 0, which opens a genre.
	 */
	private static final int			NOTIFYDATASETCHANGED		= 43776;
	/**
	 * Created in onCreateView on the main thread, so it is null until the first view exists; the
	 * network callback checks it before sending, and its messages run on the UI thread.
	 */
	public Handler						mMainHandler				= null;

	/**
	 * Appended to by the genres response and indexed by position in both the adapter and the cell
	 * click listener, so both see the same order.
	 */
	private ArrayList<TIDALItem>		arrGenres					= null;
	private TIDAL_Menu_GenresAdapter	adapter						= null;
	int colWidth													= 0;
	/**
	 * Set true when a genre or a search is opened; a later onCreateView then hides the spinner
	 * instead of showing it.
	 */
	private boolean						bViewShow					= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrGenres						= new ArrayList<TIDALItem>();
		adapter							= new TIDAL_Menu_GenresAdapter();
		bViewShow						= false;

		// The request starts before any view exists, so its callback may find mProgressLoading and
		// mMainHandler still null; both are checked before use.
		getGenres(MainActivity.tidal_countryCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_normal_norecyclerview_drawer, container, false);

		mBtnNaviLeft1					= (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2					= (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);

		mBtnNaviRight1					= (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2					= (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);

		mTxtNaviTitle					= (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);

		mProgressLoading				= (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		recyclerview					= (RecyclerView) mViewGroup.findViewById(R.id.recycler_view);

		recyclerview.setHasFixedSize(true);
		recyclerview.setFocusable(false);

		// Each cell is half the screen wide; on a 1080-pixel screen colWidth is 540 and
		// onBindViewHolder sizes each cell 540 by 390.
		colWidth						= MainActivity.screenWidth/2;

		// 그리드뷰 어댑터부분
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		gridLayoutManager.setAutoMeasureEnabled(true);

		// Every item takes one of the two spans, so genres fill the grid two per row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});

		recyclerview.setLayoutManager(gridLayoutManager);
		adapter.notifyDataSetChanged();
		// 스킨관련
		initSkinNavibar();

		// On a first view the spinner is shown; if Browser.bTidalProgress is true it is hidden
		// again right away.
		if(bViewShow==false && !bProgressDisable)
		{
			bProgressDisable		= false;
			getProgress();

			if(Browser.bTidalProgress==true)
			{
				bProgressDisable		= true;
				getProgress();
			}
		}
		else
		{
			// Reached when the user has already moved on or a response has already disabled the
			// spinner, so it stays hidden.
			bProgressDisable		= true;
			getProgress();
		}

		// A new adapter is bound each time the view is built; it reads the shared arrGenres, so
		// items loaded earlier appear at once.
		adapter							= new TIDAL_Menu_GenresAdapter();
		recyclerview.setAdapter(adapter);

		// Code 0 carries a tapped TIDALItem in msg.obj, and NOTIFYDATASETCHANGED refreshes the
		// grid; both are skipped while the fragment is detached.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Opens the second-level view with the genre's name as title and its path as
				// argument, replacing this fragment in the parent container.
				case 0: {
					if (getActivity() != null) {
						final TIDALItem cellItem			= (TIDALItem) msg.obj;
						if(cellItem!=null)
						{
							bViewShow						= true;

							TIDAL_Menu_Genres_SecondView newFinal	= new TIDAL_Menu_Genres_SecondView();
							Bundle args						= new Bundle();
							args.putString("strNaviTitle", cellItem.getName());
							args.putString("strPath", cellItem.getPath());
							newFinal.setArguments(args);
							((BaseContainerFragment) getParentFragment()).replaceFragment(newFinal, true);
						}
					}
				}
				break;

				case NOTIFYDATASETCHANGED: {
					if (getActivity() != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

				default:
					break;
				}
			}
		};
		return mViewGroup;
	}

	/**
	 * Posts the genre request for the given country code and turns each array element into a
	 * section-0 TIDALItem appended to arrGenres.
	 */
	public void getGenres(String country)
	{
		TIDALSession.getPostGenres(new TIDALCallBack.TIDALResponseCallback() {

			@Override
			public void onResponse(String res) {

				// With a null response nothing is parsed and the spinner is hidden; with a detached
				// fragment nothing happens.
				if(getActivity()!=null && res==null)
				{
					bProgressDisable	= true;
					getProgress();
				}
				if(getActivity()!=null && res!=null)
				{
					try{
						// Each element must carry path, name, hasPlaylists, hasArtists, hasAlbums,
						// hasTracks and image as strings. A missing key throws JSONException,
						// which leaves the elements parsed before it in the list and sends no
						// refresh message.
						JSONArray jsonArray				= new JSONArray(res);
						for(int i=0; i< jsonArray.length(); i++)
						{
							JSONObject jsonChiled		= jsonArray.getJSONObject(i);
							TIDALItem item				= new TIDALItem();
							item.setSection(0);
							item.setPath(jsonChiled.getString("path"));
							item.setName(jsonChiled.getString("name"));
							item.setHasPlaylists(jsonChiled.getString("hasPlaylists"));
							item.setHasArtists(jsonChiled.getString("hasArtists"));
							item.setHasAlbums(jsonChiled.getString("hasAlbums"));
							item.setHasTracks(jsonChiled.getString("hasTracks"));
							item.setImage(jsonChiled.getString("image"));

							arrGenres.add(item);
						}

						// The spinner is hidden before the refresh is posted; the first goes
						// through runOnUiThread, the second through the handler.
						bProgressDisable	= true;
						getProgress();

						// With no view built yet the refresh is skipped; onCreateView later binds
						// a new adapter over the filled arrGenres.
						if(mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
					}catch(JSONException e)
					{
						// A malformed response still hides the spinner, so the screen does not
						// stay in the loading state.
						e.printStackTrace();
						bProgressDisable	= true;
						getProgress();
					}
				}
			}

		}, country);

	}

	/**
	 * Posts the visibility change to the UI thread because the network callback calls it; does
	 * nothing while detached or before mProgressLoading is found.
	 */
	public void getProgress()
	{
		if(getActivity()!=null)
		{
			// 프로그래스 종료
			if(bProgressDisable==true)
			{
				if(mProgressLoading!=null)
				{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			}
			else
			{
				if(mProgressLoading!=null)
				{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	// 스킨관련
	public void initSkinNavibar()
	{
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		mBtnNaviLeft2.setVisibility(View.VISIBLE);
		mBtnNaviLeft2.setBackgroundResource(R.drawable.selector_topnavi_btn_menu);

		mTxtNaviTitle.setText("Genres");
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);

		mBtnNaviRight1.setVisibility(View.GONE);

		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);

		mBtnNaviLeft1.setOnClickListener(onBackClickListener);
		mBtnNaviLeft2.setOnClickListener(onMenuClickListener);
		mBtnNaviRight2.setOnClickListener(onSearchClickListner);
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Arguments are title, message, positive label and negative label, so here the
			// positive button reads cancel and the negative one reads exit.
			customAlertDialogExit(R.string.exit, R.string.exit_tidal, R.string.cancel, R.string.exit);
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Opening the side menu is left to MainActivity's handler.
			MainActivity.mMainHandler.sendEmptyMessage(MainActivity.TIDAL_MENU_OFEN);
		}
	};

	private View.OnClickListener onSearchClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createNewSearch();
		}
	};

	/**
	 * Builds a confirmation dialog from string resources. The negative button sets
	 * MainActivity.nTidalMenuIndex to 1 and posts BACK_FRAGMENTVIEW, while the positive button
	 * only dismisses.
	 */
	private void customAlertDialogExit(final int title, final int message, final int positive, final int negative) {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder customAlertBuildUpdate	= new AlertDialog.Builder(getActivity());
					final AlertDialog customAlertUpdate			= customAlertBuildUpdate.create();
					LayoutInflater customAlertInflatorUpdate	= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView2							= customAlertInflatorUpdate.inflate(R.layout.alert_setup_customnotice, null);

					TextView txt_notice 						= (TextView) customView2.findViewById(R.id.txt_alert_notice);
					TextView txt_message 						= (TextView) customView2.findViewById(R.id.txt_alert_message);

					Button btn_positive 						= (Button) customView2.findViewById(R.id.btn_alert_positive);
					Button btn_nagative 						= (Button) customView2.findViewById(R.id.btn_alert_nagative);

					txt_notice.setText(title);
					txt_notice.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

					// A message of -1 hides the message line and gives a dialog with only a title.
					if(message==-1)
					{
						txt_message.setVisibility(View.GONE);
					}
					else
					{
						txt_message.setVisibility(View.VISIBLE);
						txt_message.setText(message);
					}

					txt_message.setTypeface(MainActivity.SYSTEM_FONT);

					btn_positive.setTypeface(MainActivity.SYSTEM_FONT);
					btn_nagative.setTypeface(MainActivity.SYSTEM_FONT);

					btn_positive.setText(positive);
					btn_nagative.setText(negative);

					btn_nagative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();

							MainActivity.nTidalMenuIndex		= 1;
							MainActivity.mMainHandler.sendEmptyMessage(MainActivity.BACK_FRAGMENTVIEW);
						}
					});

					btn_positive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customAlertUpdate.dismiss();

						}
					});

					// The custom layout is set after show(), which puts it in place of the alert's
					// default content; touches outside do not dismiss it.
					customAlertUpdate.show();
					customAlertUpdate.setContentView(customView2);
					customAlertUpdate.setCanceledOnTouchOutside(false);
				}
			});
		}

	}

	/**
	 * Opens a text-input dialog; the keyboard's done action and the positive button run the same
	 * search steps.
	 */
	protected void createNewSearch() {

		final AlertDialog.Builder ADB = new AlertDialog.Builder(getActivity());
		final AlertDialog AD = ADB.create();

		View customView=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_deezer, null);

		final EditText input 							= (EditText) customView.findViewById(R.id.dialog_playlist_edittext);
		TextView textview 								= (TextView)customView.findViewById(R.id.dialog_playlist_title);
		textview.setText(R.string.search_hint);
		final Button postiButton 						= (Button)customView.findViewById(R.id.dialog_playlist_btn_positive);
		Button negativeButton 							= (Button)customView.findViewById(R.id.dialog_playlist_btn_negative);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Editable E								= input.getText();
					String UserInputString 					= E.toString();

					// Non-empty text opens TIDAL_Search and closes this dialog; empty text closes
					// it and shows a notice asking for a search name.
					if (!UserInputString.equals("") && UserInputString != null) {

						bViewShow				= true;

						// Only the path argument is URL-encoded, while the title keeps the raw
						// text; typing jazz gives the title "Search:jazz".
						String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

						final TIDAL_Search search			= new TIDAL_Search();
						final Bundle args					= new Bundle();
						args.putString("strNaviTitle", "Search:" + UserInputString);
						args.putString("strPath", _UserInputString);
						search.setArguments(args);
						((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

						AD.dismiss();
					}
					else
					{
						AD.dismiss();
						setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		postiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Editable E								= input.getText();
				String UserInputString 					= E.toString();

				if (!UserInputString.equals("") && UserInputString != null) {

					bViewShow				= true;

					String _UserInputString = TIDALSession.getEncodeURLComponent(UserInputString);

					final TIDAL_Search search			= new TIDAL_Search();
					final Bundle args					= new Bundle();
					args.putString("strNaviTitle", "Search:" + UserInputString);
					args.putString("strPath", _UserInputString);
					search.setArguments(args);
					((BaseContainerFragment) getParentFragment()).replaceFragment(search, true);

					AD.dismiss();
				}
				else
				{
					AD.dismiss();
					setTitleMessageDialog(R.string.notice, R.string.please_enter_search_name);
				}

			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AD.dismiss();
			}
		});

		AD.show();

		AD.setContentView(customView);
		// Clearing these flags lets the dialog's EditText take focus and receive keyboard input,
		// and the input mode shows the keyboard as soon as the dialog opens.
		AD.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		AD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Shows a one-button notice built from the given title and message resources, on the UI thread
	 * and only while attached.
	 */
	public void setTitleMessageDialog(final int title, final int message)
	{
		if(getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder ADB 											= new AlertDialog.Builder(getActivity());
					final AlertDialog AD 												= ADB.create();
					final View customView		 										= ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_common_deezerlist, null);

					final TextView titleTextView 										= (TextView)customView.findViewById(R.id.dialog_list_title);
					final TextView messageTextView 										= (TextView)customView.findViewById(R.id.dialog_list_message);
					messageTextView.setVisibility(View.VISIBLE);
					messageTextView.setGravity(Gravity.CENTER);
					final Button cancelBtn 												= (Button)customView.findViewById(R.id.dialog_list_btn_cancel);
					cancelBtn.setText(R.string.ok);

					titleTextView.setText(title);
					messageTextView.setText(message);
					titleTextView.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
					cancelBtn.setTypeface(MainActivity.SYSTEM_FONT);
					messageTextView.setTypeface(MainActivity.SYSTEM_FONT);

					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AD.dismiss();
						}
					});

					AD.show();
					AD.setContentView(customView);

				}
			}
			);
		}
	}

	// 리사이클러뷰 클레스
	private class ViewHodler extends RecyclerView.ViewHolder {

		ImageView									image_bg;
		ImageView									image_icon;
		TextView									text_title;

		/**
		 * Finds the cell's views and makes the whole cell clickable.
		 */
		public ViewHodler(View convertView) {

			super(convertView);

			image_bg								= (ImageView) convertView.findViewById(R.id.image_tidal_bg_albumart);
			image_icon								= (ImageView) convertView.findViewById(R.id.image_tidal_icon);
			text_title								= (TextView) convertView.findViewById(R.id.text_tidal_title);

			convertView.setOnClickListener(mOnClickListener);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPosition maps the clicked holder back to its entry in arrGenres, and the
				// handler then navigates on the UI thread.
				TIDALItem cellItem					= arrGenres.get(getPosition());

				Message msg							= new Message();
				msg.what							= 0;
				msg.obj								= cellItem;
				mMainHandler.sendMessage(msg);

			}
		};
	}

	/**
	 * The item count follows arrGenres, so new entries appear only after notifyDataSetChanged.
	 */
	private class TIDAL_Menu_GenresAdapter extends RecyclerView.Adapter<ViewHodler> {

		public TIDAL_Menu_GenresAdapter() {
		}

		@Override
		public int getItemCount() {
			return arrGenres.size();
		}

		@Override
		public void onBindViewHolder(ViewHodler cell, int position) {
			final TIDALItem cellItem = arrGenres.get(position);

			// The height is 150 pixels less than the width, so cells are wider than they are tall.
			cell.itemView.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth-150));
			cell.text_title.setTypeface(MainActivity.SYSTEM_BOLD_FONT);
			cell.text_title.setTextColor(Color.WHITE);
			
			String _imageUrl = cellItem.getImage();

			// A null or empty image id leaves the background image as it was.
			if(_imageUrl!=null && _imageUrl.length()!=0)
			{
				// Dashes in the image id become slashes before the id is placed in a fixed 320x320
				// JPEG address, so an id of ab-cd gives the path ab/cd. Picasso shows a
				// transparent icon while loading and on error.
				_imageUrl	= _imageUrl.replace("-", "/");
				_imageUrl	= "http://resources.wimpmusic.com/images/"+_imageUrl	+"/320x320.jpg";

				if(_imageUrl.trim().length()==0)
				{
					cell.image_bg.setImageResource(R.drawable.icon_trans);
				}
				else
				{
					Picasso.with(getActivity())
							.load(_imageUrl)
							.error(R.drawable.icon_trans).placeholder(R.drawable.icon_trans).into(cell.image_bg);
				}
			}

			cell.text_title.setText(cellItem.getName());

			// Genre cells never show the icon overlay.
			cell.image_icon.setVisibility(View.GONE);
		}

		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, so a holder is only reused for the same
			// position.
			return position;
		}

		@Override
		public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
			View sView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_tidal_menu_playlists, parent, false);
			return new ViewHodler(sView);
		}
	}

}
