/*
 * Fetches a description record from TIDALSession for the type and uuid passed in the fragment
 * arguments, turns selected JSON fields into label and detail rows, and lists them under a
 * navigation bar. onCreate reads the arguments and starts the request before any view exists, and
 * onCreateView later builds the bar, the loading overlay, the adapter and the main-thread handler.
 * The response callback appends rows to arrDescription, then, if the handler exists, posts
 * messages to refresh the list and, for type 0, the title. It then hides the overlay through
 * bProgressDisable and getProgress. The adapter reads arrDescription directly, so both sides share
 * that list.
 */
package com.renlatra.sidemenu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.renlatra.TIDALCallBack;
import com.renlatra.TIDALSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_Description extends Fragment {
	private static final String TAG = "TIDAL_Description";
	/**
	 * Message codes for mMainHandler; they only need to differ from each other.
	 */
	private static final int NOTIFYDATASETCHANGED = 43776;
	private static final int NAVITITLEUPDATE = 43780;
	
	private ViewGroup mViewGroup = null;
	private Button    mBtnNaviLeft1 = null;
	private Button    mBtnNaviLeft2;
	private Button    mBtnNaviRight1 = null;
	private Button    mBtnNaviRight2 = null;
	private TextView  mTxtNaviTitle  = null;
	private ListView  listview = null;
	private FrameLayout mProgressLoading = null;
	
	/**
	 * Set to true once a response has been handled. getProgress reads it to choose hidden or
	 * visible, so a response that arrives before onCreateView leaves the overlay hidden when the
	 * view appears.
	 */
	private boolean bProgressDisable = false;
	/**
	 * Null until onCreateView runs, so the callback checks it before sending. If the response
	 * comes earlier, no refresh is posted, but the adapter created in onCreateView still reads the
	 * filled list.
	 */
	public Handler mMainHandler = null;
	
	private TIDAL_DescriptionAdapter adapter = null;
	private ArrayList<TIDALDescription> arrDescription = null;
	private String  strNaviTitle = "";
	private int		nTidalType   = 0;
	private String  strUUID      = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before getDescription is called, because the response callback appends to
		// this list.
		arrDescription = new ArrayList<TIDALDescription>();
		// The adapter constructor calls getActivity(), which is attached by onCreate. This
		// instance is replaced by a new one in onCreateView.
		adapter = new TIDAL_DescriptionAdapter();
		
		//--------------------------------------------------------------
		// Parameter 확인
		//--------------------------------------------------------------
		Bundle bundle = this.getArguments();
		// Without arguments no request is made, so the list stays empty and the overlay stays
		// visible.
		if( bundle != null ) {
			strNaviTitle = bundle.getString("strNaviTitle");
			// getInt returns 0 when the key is absent, which selects the type 0 branch in the
			// callback.
			nTidalType   = bundle.getInt("nTidalType");
			strUUID      = bundle.getString("strUUID");
			
			//--------------------------------------------------------------
			// TIDAL 데이터 가져오기
			//--------------------------------------------------------------
			getDescription( nTidalType, strUUID, MainActivity.tidal_countryCode ); 
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.layout_tidal_navi_listview, container, false);
		
		mBtnNaviLeft1  = (Button) mViewGroup.findViewById(R.id.btn_left1_navibar);
		mBtnNaviLeft2  = (Button) mViewGroup.findViewById(R.id.btn_left2_navibar);
		mBtnNaviRight1 = (Button) mViewGroup.findViewById(R.id.btn_right1_navibar);
		mBtnNaviRight2 = (Button) mViewGroup.findViewById(R.id.btn_right2_navibar);
		mTxtNaviTitle  = (TextView) mViewGroup.findViewById(R.id.txt_center_navibar);
		listview       = (ListView) mViewGroup.findViewById(R.id.listview_tidal);
		mProgressLoading = (FrameLayout) mViewGroup.findViewById(R.id.progress_loading);
		
		//----------------------------------------------
		// NaviBar
		//----------------------------------------------
		initSkinNavibar();
		
		//----------------------------------------------
		// ProgressBar 설정하기
		//----------------------------------------------
		// The spinner stays visible until the response callback sets bProgressDisable and calls
		// getProgress again; if the response came first, it stays hidden.
		getProgress();
	
		//----------------------------------------------
		// 어댑터 설정
		//----------------------------------------------
		adapter = new TIDAL_DescriptionAdapter();
		// The adapter shares arrDescription with the callback, so rows added before this point
		// show up at once.
		listview.setAdapter(adapter);
		
		//----------------------------------------------
		// Main Handler 초기화 하기 
		//----------------------------------------------
		mMainHandler = new Handler() {
			// Runs on the main thread, where onCreateView created the handler, so the response
			// callback changes views only through these messages.
			public void handleMessage(Message msg) {
				switch( msg.what ) {
				
				case NOTIFYDATASETCHANGED:
					// Skips the refresh when the fragment is no longer attached to an activity.
					if( getActivity() != null  ) {
						adapter.notifyDataSetChanged();
					}
					break;
				
				//--------------------------------------------
				// Title 업데이트 하기
				//--------------------------------------------
				case NAVITITLEUPDATE:
					// Keeping the field in step means a later initSkinNavibar, after the view is
					// rebuilt, shows the fetched title.
					strNaviTitle = (String) msg.obj;
					mTxtNaviTitle.setText(strNaviTitle);
					break;
				}
			}
		};
		
		return mViewGroup;
	}
	
	//----------------------------------------------
	// ProgressBar 설정하기
	//----------------------------------------------
	public void getProgress() { 
		// Does nothing while detached or before onCreateView has found the overlay. runOnUiThread
		// lets the response callback call this from any thread.
		if( getActivity() != null ) {
			if ( bProgressDisable ) {
				if( mProgressLoading != null ) {
					getActivity().runOnUiThread( new Runnable(){
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.GONE);
						}
					});
				}
			} else {
				if( mProgressLoading != null ) {
					getActivity().runOnUiThread( new Runnable(){
						@Override
						public void run() {
							mProgressLoading.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}
	
	
	//----------------------------------------------
	// NaviBar
	//----------------------------------------------
	public void initSkinNavibar() {
		// Needs the views looked up in onCreateView, so it must run after those findViewById
		// calls.
		mBtnNaviLeft1.setVisibility(View.VISIBLE);
		mBtnNaviLeft1.setBackgroundResource(R.drawable.selector_topnavi_btn_back);
		
		mBtnNaviLeft2.setVisibility(View.GONE);

		mTxtNaviTitle.setText( strNaviTitle );
		mTxtNaviTitle.setTypeface(MainActivity.SYSTEM_FONT);
		
		mBtnNaviRight1.setVisibility(View.GONE);

		mBtnNaviRight2.setVisibility(View.VISIBLE);
		mBtnNaviRight2.setBackgroundResource(R.drawable.selector_topnavi_btn_search);
		mBtnNaviRight2.setText(R.string.search_hint);
		
		mBtnNaviLeft1.setOnClickListener( onBackClickListener );	
	}
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// The back navigation itself is done by MainActivity when its handler receives this
			// message.
			MainActivity.mMainHandler.sendEmptyMessage( MainActivity.BACK_FRAGMENTVIEW );
		}
	};
	
	/**
	 * type, uuid and country go to the request, but the callback branches on the field nTidalType,
	 * which onCreate sets to the same value as type.
	 */
	public void getDescription(int type, String uuid, String country) {
		TIDALSession.getPostDescription(new TIDALCallBack.TIDALResponseCallback() {
			@Override
			public void onResponse(String res) {
				
				// A detached fragment or a null response adds no rows, and the overlay is left as
				// it was.
				if( getActivity() != null ) {
					JSONObject jsonTrack = null;
					if (res != null) {
						try {
							jsonTrack = new JSONObject(res);
							
							// Only this branch copies the fetched title into the navigation bar,
							// through the NAVITITLEUPDATE message below.
							if( nTidalType == 0 ) {
								if( !jsonTrack.isNull("title") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Title" );
									cellItemTitle.setDetail( jsonTrack.getString("title") );
									strNaviTitle = cellItemTitle.getDetail();

									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("numberOfTracks") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Tracks" );
									cellItemTitle.setDetail( jsonTrack.getString("numberOfTracks") );
									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("duration") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Length" );
									// sec2String turns the duration field into display text for
									// the Length row.
									cellItemTitle.setDetail( TIDALSession.sec2String(jsonTrack.getString("duration")) );
									arrDescription.add( cellItemTitle );
								}
								
								// The title travels in msg.obj, so the handler can set it on the
								// main thread.
								Message msg = new Message();
								msg.what = NAVITITLEUPDATE;
								msg.obj  = strNaviTitle;
								if(mMainHandler != null) mMainHandler.sendMessage(msg);
								
							} else if( nTidalType == 1 ) {
								if( !jsonTrack.isNull("title") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Title" );
									cellItemTitle.setDetail( jsonTrack.getString("title") );
									arrDescription.add( cellItemTitle );
								}
								
								// getJSONObject throws JSONException when "artist" is missing or
								// not an object. Control then jumps to the catch, and rows already
								// added stay in arrDescription.
								if( !jsonTrack.getJSONObject("artist").isNull("name") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Artist" );
									cellItemTitle.setDetail( jsonTrack.getJSONObject("artist").getString("name") );
									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("releaseDate") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Released" );
									cellItemTitle.setDetail( jsonTrack.getString("releaseDate") );
									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("numberOfTracks") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Tracks" );
									cellItemTitle.setDetail( jsonTrack.getString("numberOfTracks") );
									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("duration") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Length" );
									cellItemTitle.setDetail( TIDALSession.sec2String(jsonTrack.getString("duration")) );
									arrDescription.add( cellItemTitle );
								}
								
							} else if( nTidalType == 3 ) {
								//------------------------------------------
								// No details are listed for this type
								//------------------------------------------
								
							} else {
								//------------------------------------------
								// track
								//------------------------------------------
								if( !jsonTrack.isNull("title") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Title" );
									cellItemTitle.setDetail( jsonTrack.getString("title") );
									arrDescription.add( cellItemTitle );
								}
								
								// Same as in type 1: a missing "artist" object ends parsing
								// through the catch block.
								if( !jsonTrack.getJSONObject("artist").isNull("name") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Artist" );
									cellItemTitle.setDetail( jsonTrack.getJSONObject("artist").getString("name") );
									arrDescription.add( cellItemTitle );
								}
								
								if( !jsonTrack.isNull("duration") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Length" );
									cellItemTitle.setDetail( TIDALSession.sec2String(jsonTrack.getString("duration")) );
									arrDescription.add( cellItemTitle );
								}
								
								// A missing "album" object also throws, after Title, Artist and
								// Length rows may already have been added.
								if( !jsonTrack.getJSONObject("album").isNull("title") ) {
									TIDALDescription cellItemTitle = new TIDALDescription();
									cellItemTitle.setTitle( "Album" );
									cellItemTitle.setDetail( jsonTrack.getJSONObject("album").getString("title") );
									arrDescription.add( cellItemTitle );
								}
								
							} 
							
							//------------------------------------------
							// 어댑터 갱신하기
							//------------------------------------------
							if (mMainHandler != null) mMainHandler.sendEmptyMessage(NOTIFYDATASETCHANGED);
							
							//------------------------------------------
							// ProgressBar 제거하기
							//------------------------------------------
					    	bProgressDisable = true;
					    	// With the flag now true, getProgress hides the overlay.
					    	getProgress();
							
						} catch (JSONException e) {
							e.printStackTrace();
							
							//------------------------------------------
							// ProgressBar 제거하기
							//------------------------------------------
							bProgressDisable = true;
					    	// A parse failure still hides the overlay, and the list keeps whatever
					    	// rows were added before the exception.
					    	getProgress();
						}
					}
				}
		   	}}
		, type, uuid, country
		);
	}
	
	/**
	 * Shows one row per element of arrDescription, in insertion order, with the title in bold and
	 * the detail in the regular font.
	 */
	private class TIDAL_DescriptionAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public TIDAL_DescriptionAdapter() {
			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrDescription.size();
		}

		@Override
		public Object getItem(int position) {
			return arrDescription.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; rows have no other stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder       cell = null;
			TIDALDescription cellItem = arrDescription.get(position);
			
			// A new row view is inflated only when there is none to reuse. Otherwise, the cached
			// holder on the recycled view is used.
			if ( convertView == null ) {
				cell = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_tidal_description, null);
				cell.textTitle  = (TextView) convertView.findViewById(R.id.textTitle);
				cell.textDetail = (TextView) convertView.findViewById(R.id.textDetail);

				convertView.setTag(cell);

			} else {
				// A recycled view without a ViewHolder tag is not reused; a fresh row is inflated
				// instead.
				if (convertView.getTag() instanceof ViewHolder) {
					cell = (ViewHolder) convertView.getTag();
				} else {
					cell = new ViewHolder();

					convertView = mInflater.inflate(R.layout.list_tidal_description, null);
					cell.textTitle  = (TextView) convertView.findViewById(R.id.textTitle);
					cell.textDetail = (TextView) convertView.findViewById(R.id.textDetail);

					convertView.setTag(cell);
				}
			} 
		
			// Typefaces are set on every bind, so recycled and new rows look the same.
			cell.textDetail.setTypeface(MainActivity.SYSTEM_FONT);
			cell.textTitle.setTypeface(MainActivity.SYSTEM_BOLD_FONT);

			cell.textTitle.setText(cellItem.getTitle());
			cell.textDetail.setText(cellItem.getDetail());

			return convertView;
		}

		/**
		 * Caches the two text views on each row view so findViewById runs only when a row is
		 * inflated.
		 */
		class ViewHolder {
			TextView textTitle;
			TextView textDetail;
		}
	}

}
