/*
 * Shows a three-tab screen of favourite albums, tracks and artists inside a parent container
 * fragment, and turns item messages from those tabs into navigation or playback. onCreateView
 * inflates the layout, attaches SectionsPagerAdapter to the ViewPager and tab strip, sets up the
 * navigation bar, hides the loading overlay and then installs the static mMainHandler. The adapter
 * keeps a reference to each tab fragment it creates, so loadRefresh and message -5 can ask every
 * created tab to refresh. Album, artist and playlist messages push a new fragment through the
 * parent BaseContainerFragment. Track messages build a one-item queue and send the start commands
 * to MainActivity's handler.
 */
package com.veltabex.favourites;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.fragment.BaseContainerFragment;
import com.veltabex.VeltabexItem;
import com.veltabex.VeltabexSession;
import com.veltabex.album.Veltabex_Album;
import com.veltabex.artist.Veltabex_Artist;
import com.veltabex.playlist.Veltabex_Playlist;

import java.util.ArrayList;

public class Veltabex_Menu_FavouritesViewController extends Fragment {

	private static final String					TAG						= "Veltabex_Menu_PurchasesViewController";
	/**
	 * Message codes for mMainHandler. Their hex values only need to differ from the codes 0 to 3
	 * and -5 that the same switch handles.
	 */
	private static final int					NOTIFYDATASETCHANGED	= 0xAB00;
	private static final int					NOTICE					= 0xAB02;
	public static final int						REFRESH					= 0xAB04;

	/**
	 * Static, so it is shared by every instance. onCreate clears it, and so does each item message
	 * before it navigates or plays.
	 */
	public static boolean						bViewShowFirst			= false;

	/**
	 * Stays null until the first onCreateView runs, so code that sends to it before then would
	 * fail.
	 */
	public static Handler						mMainHandler			= null;
	private Button								mBtnNaviLeft1, mBtnNaviLeft2;
	private Button								mBtnNaviRight1, mBtnNaviRight2	= null;
	private TextView							mTxtNaviTitle					= null;

	private ViewGroup							mViewGroup						= null;
	
	public Context								mContext						= null;
	private FrameLayout							mProgressLoading				= null;
	/**
	 * Read by getProgress: true hides the loading overlay and false shows it.
	 */
	private boolean								bProgressDisable				= false;

	private ViewPager							viewPager						= null;
	private PagerSlidingTabStrip				pagerTabStrip					= null;
	SectionsPagerAdapter						mSectionsPagerAdapter;
	/**
	 * Set to half of MainActivity.screenWidth in onCreateView.
	 */
	int											colWidth						= 0;
	/**
	 * The offscreen limit is set to MAX_PAGE + 1 = 4. That is more than the 3 pages, so the pager
	 * keeps all tabs loaded at once.
	 */
	int											MAX_PAGE						= 3;

	/**
	 * Point to the tab fragments most recently built by SectionsPagerAdapter.getItem. Each one
	 * stays null until the pager asks for its position.
	 */
	Veltabex_Favourites_Albums	view_albums = null;
	Veltabex_Favourites_Tracks view_tracks = null;
	Veltabex_Favourites_Artists view_artists = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Stored here because getActivity() is already available once onCreate runs.
		mContext = getActivity();
		bViewShowFirst = false;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		mViewGroup = (ViewGroup) inflater.inflate( R.layout.layout_tidal_noviewpager, container, false );

		mBtnNaviLeft1 = (Button) mViewGroup.findViewById( R.id.btn_left1_navibar );
		mBtnNaviLeft2 = (Button) mViewGroup.findViewById( R.id.btn_left2_navibar );
		mBtnNaviRight1 = (Button) mViewGroup.findViewById( R.id.btn_right1_navibar );
		mBtnNaviRight2 = (Button) mViewGroup.findViewById( R.id.btn_right2_navibar );
		mTxtNaviTitle = (TextView) mViewGroup.findViewById( R.id.txt_center_navibar );
		mProgressLoading = (FrameLayout) mViewGroup.findViewById( R.id.progress_loading );

		viewPager = (ViewPager) mViewGroup.findViewById( R.id.pager );
		pagerTabStrip = (PagerSlidingTabStrip) mViewGroup.findViewById( R.id.pager_tab_strip );

		// Uses the child fragment manager because the tab fragments are nested inside this
		// fragment.
		mSectionsPagerAdapter = new SectionsPagerAdapter( getChildFragmentManager() );
		viewPager.setAdapter( mSectionsPagerAdapter );

		// Converts 4dp to pixels. For example, on a screen with density 2.0 this gives 8 pixels.
		int pageMargin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics() );
		viewPager.setPageMargin( pageMargin );
		viewPager.setOffscreenPageLimit( MAX_PAGE + 1 );

		// The tab strip reads the page count and titles from the pager's adapter, so setAdapter
		// must run first.
		pagerTabStrip.setViewPager( viewPager );

		pagerTabStrip.setIndicatorColor( Color.rgb( 17, 141, 250 ) );

		colWidth = MainActivity.screenWidth / 2;

		// Must come after the findViewById calls above, because it uses the navigation buttons and
		// title they return.
		initSkinNavibar();

		// Setting the flag before calling getProgress makes the call hide the loading overlay.
		bProgressDisable = true;
		getProgress();

		// The handler is static and replaced on every view creation, so senders always reach the
		// latest instance. For codes 0 to 3, msg.obj must be a VeltabexItem. Code 0 opens an album, 1
		// plays a track, 2 opens an artist and 3 opens a playlist. NOTIFYDATASETCHANGED and NOTICE
		// are handled as no-ops.
		mMainHandler = new Handler() {
			@Override
			public void handleMessage( Message msg )
			{
				switch( msg.what )
				{
					case NOTIFYDATASETCHANGED:
						break;
					// Refreshes only the tabs that already exist, the same as loadRefresh.
					case -5:
						if( view_albums != null ) view_albums.refresBrowsing();
						if( view_tracks != null ) view_tracks.refresBrowsing();
						if( view_artists != null ) view_artists.refresBrowsing();
						break;
					case NOTICE:
						break;
					case 0:
						// Open the selected favourite album
						if( msg.obj != null )
						{
							bViewShowFirst = false;
							// msg.obj is cast without a check, so any other object type throws
							// ClassCastException.
							final VeltabexItem objitem = (VeltabexItem) msg.obj;
							Veltabex_Album view = new Veltabex_Album();
							Bundle args = new Bundle();
							// Keys read by Veltabex_Album. The favorite flag is true for albums
							// and artists but false for playlists.
							args.putInt( "nVeltabexType", 0 );
							args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
							args.putString( "album_id", objitem.getId() );
							args.putString( "strNaviTitle", objitem.getTitle() );
							args.putBoolean( "favorite", true );
							view.setArguments( args );

							((BaseContainerFragment) getParentFragment()).replaceFragment( view, true );
						}
						break;
					case 1:
						// Play the selected favourite track
						if( msg.obj != null )
						{
							bViewShowFirst = false;
							if( msg.obj != null )
							{

								VeltabexItem cellItem = (VeltabexItem) msg.obj;
								final ArrayList<ContentItem> arrContents = new ArrayList<ContentItem>();

								// A track can play if any one of streamable, downloadable or
								// sampleable is true. For example, false/false/true passes this
								// check. If all three are false, a toast is shown and the method
								// returns before the player is touched.
								if( !cellItem.getStreamable() && !cellItem.getDownloadable() && !cellItem.getSampleable() )
								{
									setToastView( R.string.notice, R.string.the_rights_holders_have_not_made_listening_to_this_track_possible );
									return;
								} else
								{
									// The player-init message is sent before the queue is built,
									// so MainActivity's handler receives it first.
									MainActivity.mMainHandler.sendEmptyMessage( MainActivity.SHOWVIEW_PLAYER_INIT );
								}

								if( MainActivity.veltabex_userLabel != null && MainActivity.veltabex_userLabel.length() > 0 )
								{
									// For these two labels, a track that is not streamable still
									// plays but shows a long toast. For example, with label
									// "streaming-lossless", streamable false and sampleable true,
									// the first check passes, the popup appears and playback still
									// starts.
									if( (MainActivity.veltabex_userLabel.equals( "streaming-hifi-sublime" ) || MainActivity.veltabex_userLabel.equals( "streaming-lossless" )) && cellItem.getStreamable() == false )
									{
										setToastViewPopUp( R.string.the_rights_holders_have_not_made_the_streaming_of_this_track_possible );
									}
								}

								ContentItem itemTrack = new ContentItem();
								itemTrack.setLocalMode( 7 );
								itemTrack.setItemClass( 8 );
								itemTrack.setAlbum( cellItem.getAlbum_name() );
								itemTrack.setArtist( cellItem.getArtist_name() );
								itemTrack.setTitle( cellItem.getTitle() );
								itemTrack.setAlbumArt( cellItem.getImage_large() );
								itemTrack.setAlbumArtUri( cellItem.getImage_large() );

								// The duration is set only when it is positive. Otherwise it keeps
								// the default from ContentItem.
								if( cellItem.getDuration() > 0L )
								{
									itemTrack.setDuration( VeltabexSession.getDuration( cellItem.getDuration() ) );
								}

								itemTrack.setId( cellItem.getId() );
								arrContents.add( itemTrack );
								// The index is set to 0 before the single-item list is handed to
								// the queue manager.
								MainActivity.mQueueManager.playIndex = 0;
								MainActivity.mQueueManager.setQueueDataAdd( arrContents );

								// QUEUE_SETTING and STARTPLAY go to the same handler one after the
								// other, so the queue is set before playback starts. STARTPLAY
								// carries the one built track as obj.
								MainActivity.mMainHandler.sendEmptyMessage( MainActivity.QUEUE_SETTING );

								Message msg0 = new Message();
								msg0.what = MainActivity.STARTPLAY;
								msg0.obj = arrContents.get( 0 );
								MainActivity.mMainHandler.sendMessage( msg0 );

							}
						}
						break;
					case 2:
						// Open the selected favourite artist
						if( msg.obj != null )
						{
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem) msg.obj;
							Veltabex_Artist view = new Veltabex_Artist();
							Bundle args = new Bundle();
							args.putInt( "nVeltabexType", 2 );
							args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
							args.putString( "artist_id", objitem.getId() );
							args.putString( "strNaviTitle", objitem.getTitle() );
							args.putBoolean( "favorite", true );

							view.setArguments( args );

							((BaseContainerFragment) getParentFragment()).replaceFragment( view, true );
						}
						break;
					case 3:
						// Open the selected playlist
						if( msg.obj != null )
						{
							bViewShowFirst = false;
							VeltabexItem objitem = (VeltabexItem) msg.obj;
							Veltabex_Playlist view = new Veltabex_Playlist();
							Bundle args = new Bundle();
							args.putInt( "nVeltabexType", 3 );
							args.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
							args.putString( "playlist_id", objitem.getId() );
							args.putString( "strNaviTitle", objitem.getTitle() );
							// Unlike albums and artists, playlists are opened with favorite set to
							// false.
							args.putBoolean( "favorite", false );
							view.setArguments( args );

							((BaseContainerFragment) getParentFragment()).replaceFragment( view, true );
						}
						break;
				}
			}
		};
		return mViewGroup;
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from any thread. getActivity() is
	 * called again inside run when the Runnable executes.
	 */
	public void setToastView( final int title, final int message )
	{
		getActivity().runOnUiThread( new Runnable() {
			public void run()
			{
				VeltabexSession.setToastView( getActivity(), title, message );
			}
		} );
	}

	/**
	 * Same as setToastView but shows a long toast that has no title.
	 */
	public void setToastViewPopUp( final int message )
	{
		getActivity().runOnUiThread( new Runnable() {
			public void run()
			{
				VeltabexSession.setToastViewLong( getActivity(), message );
			}
		} );
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Does nothing once the fragment is detached from its activity. Otherwise it posts a
	 * visibility change, chosen by bProgressDisable, to the UI thread.
	 */
	public void getProgress()
	{
		if( getActivity() != null )
		{
			if( bProgressDisable == true )
			{
				if( mProgressLoading != null )
				{
					getActivity().runOnUiThread( new Runnable() {
						public void run()
						{
							mProgressLoading.setVisibility( View.GONE );
						}
					} );
				}
			} else
			{
				if( mProgressLoading != null )
				{
					getActivity().runOnUiThread( new Runnable() {
						public void run()
						{
							mProgressLoading.setVisibility( View.VISIBLE );
						}
					} );
				}
			}
		}
	}

	/**
	 * Left button 1 opens the exit dialog and left button 2 asks MainActivity to open the menu.
	 * Both right buttons are hidden.
	 */
	public void initSkinNavibar()
	{
		mBtnNaviLeft1.setVisibility( View.VISIBLE );
		mBtnNaviLeft1.setBackgroundResource( R.drawable.selector_topnavi_btn_back );

		mBtnNaviLeft2.setVisibility( View.VISIBLE );
		mBtnNaviLeft2.setBackgroundResource( R.drawable.selector_topnavi_btn_menu );

		mTxtNaviTitle.setText( "Favourites" );
		mTxtNaviTitle.setTypeface( MainActivity.SYSTEM_FONT );
		
		mBtnNaviRight1.setVisibility( View.GONE );
		mBtnNaviRight2.setVisibility( View.GONE );

		mBtnNaviLeft1.setOnClickListener( onBackClickListener );
		mBtnNaviLeft2.setOnClickListener( onMenuClickListener );
	}

	/**
	 * Refreshes only the tabs that have been created. Because the offscreen limit is 4, all three
	 * usually exist after the first layout.
	 */
	public void loadRefresh()
	{
		if( view_albums != null ) view_albums.refresBrowsing();
		if( view_tracks != null ) view_tracks.refresBrowsing();
		if( view_artists != null ) view_artists.refresBrowsing();
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v )
		{
			// The arguments are title, message, positive and negative in that order. So the
			// "positive" button shows Cancel and only closes the dialog, while the "negative"
			// button shows Exit and goes back.
			customAlertDialogExit( R.string.exit, R.string.exit_veltabex, R.string.cancel, R.string.exit );
		}
	};

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v )
		{
			MainActivity.mMainHandler.sendEmptyMessage( MainActivity.VELTABEX_MENU_OPEN );
		}
	};

	/**
	 * Passing -1 as message hides the message text. Every other value is treated as a string
	 * resource id.
	 */
	private void customAlertDialogExit( final int title, final int message, final int positive, final int negative )
	{
		if( getActivity() != null )
		{
			FragmentActivity getAct = getActivity();
			getAct.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					AlertDialog.Builder customAlertBuildUpdate = new AlertDialog.Builder( getActivity() );
					final AlertDialog customAlertUpdate = customAlertBuildUpdate.create();

					LayoutInflater inflaterUpdate = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					View customView2 = inflaterUpdate.inflate( R.layout.alert_setup_customnotice, null );

					TextView txt_notice = (TextView) customView2.findViewById( R.id.txt_alert_notice );
					TextView txt_message = (TextView) customView2.findViewById( R.id.txt_alert_message );
					Button btn_positive = (Button) customView2.findViewById( R.id.btn_alert_positive );
					Button btn_nagative = (Button) customView2.findViewById( R.id.btn_alert_nagative );
					txt_notice.setText( title );
					txt_notice.setTypeface( MainActivity.SYSTEM_BOLD_FONT );

					if( message == -1 )
					{
						txt_message.setVisibility( View.GONE );
					} else
					{
						txt_message.setVisibility( View.VISIBLE );
						txt_message.setText( message );
					}

					txt_message.setTypeface( MainActivity.SYSTEM_FONT );
					btn_positive.setTypeface( MainActivity.SYSTEM_FONT );
					btn_nagative.setTypeface( MainActivity.SYSTEM_FONT );
					btn_positive.setText( positive );
					btn_nagative.setText( negative );
					btn_nagative.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v )
						{
							customAlertUpdate.dismiss();
							// The menu index is set before BACK_FRAGMENTVIEW is sent, so
							// MainActivity's handler sees the new value when it handles the
							// message.
							MainActivity.nVeltabexMenuIndex = 2;
							MainActivity.mMainHandler.sendEmptyMessage( MainActivity.BACK_FRAGMENTVIEW );
						}
					} );

					btn_positive.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v )
						{
							customAlertUpdate.dismiss();
						}
					} );

					// show it
					customAlertUpdate.show();
					// setContentView is called after show() because AlertDialog builds its own
					// content during show. Setting the view afterwards replaces that content with
					// the custom layout.
					customAlertUpdate.setContentView( customView2 );
					// Taps outside the dialog no longer close it, so the user must choose one of
					// the two buttons or press back.
					customAlertUpdate.setCanceledOnTouchOutside( false );
				}
			} );
		}
	}

	/**
	 * Shows a title and message with a single OK button that closes the dialog. It does nothing
	 * once the fragment is detached.
	 */
	public void setTitleMessageDialog( final int title, final int message )
	{
		if( getActivity() != null )
		{
			getActivity().runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					AlertDialog.Builder ADB = new AlertDialog.Builder( getActivity() );
					final AlertDialog AD = ADB.create();
					LayoutInflater inflaterUpdate = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					View customView = inflaterUpdate.inflate( R.layout.layout_dialog_common_deezerlist, null );

					TextView titleTextView = (TextView) customView.findViewById( R.id.dialog_list_title );
					TextView messageTextView = (TextView) customView.findViewById( R.id.dialog_list_message );
					messageTextView.setVisibility( View.VISIBLE );
					messageTextView.setGravity( Gravity.CENTER );
					Button cancelBtn = (Button) customView.findViewById( R.id.dialog_list_btn_cancel );
					cancelBtn.setText( R.string.ok );
					titleTextView.setText( title );
					messageTextView.setText( message );

					titleTextView.setTypeface( MainActivity.SYSTEM_BOLD_FONT );
					cancelBtn.setTypeface( MainActivity.SYSTEM_FONT );
					messageTextView.setTypeface( MainActivity.SYSTEM_FONT );

					cancelBtn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v )
						{
							AD.dismiss();
						}
					} );
					AD.show();
					AD.setContentView( customView );
				}
			} );
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment yet for a
	 * position, so each tab field is set the first time its page is created.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public Fragment getItem( int position )
		{
			Fragment view = null;

			if( position == 0 )
			{
				view_albums = new Veltabex_Favourites_Albums();
				Bundle args3 = new Bundle();
				args3.putInt( "nVeltabexType", 0 );
				args3.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
				args3.putString( "type", "albums" );
				view_albums.setArguments( args3 );
				view = view_albums;
			} else if( position == 1 )
			{
				view_tracks = new Veltabex_Favourites_Tracks();
				Bundle args3 = new Bundle();
				args3.putInt( "nVeltabexType", 3 );
				args3.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
				args3.putString( "type", "tracks" );
				view_tracks.setArguments( args3 );
				view = view_tracks;
			} else if( position == 2 )
			{
				view_artists = new Veltabex_Favourites_Artists();
				Bundle args3 = new Bundle();
				args3.putInt( "nVeltabexType", 2 );
				args3.putString( "app_id", "YOUR_VELTABEX_APP_ID" );
				args3.putString( "type", "artists" );
				view_artists.setArguments( args3 );
				view = view_artists;
			}
			// A position other than 0, 1 or 2 returns null.
			return view;
		}

		@Override
		public int getCount()
		{
			// The count of 3 matches the three branches in getItem and the three titles in
			// getPageTitle.
			return 3;
		}

		@Override
		public CharSequence getPageTitle( int position )
		{
			switch( position )
			{
				case 0:
					return "Albums";
				case 1:
					return "Tracks";
				case 2:					
					return "Artists";
			}
			return null;
		}

		@Override
		public int getItemPosition( Object object )
		{
			// Reports every page as gone, so a notifyDataSetChanged on the adapter makes the pager
			// instantiate each position again.
			return POSITION_NONE;
		}

		// Pages are kept alive; nothing is destroyed
		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
		}

		/**
		 * This is the older overload that takes a View container. It is also empty, so calls made
		 * through either signature keep the page fragments.
		 */
		@Override
		public void destroyItem( android.view.View container, int position, java.lang.Object object )
		{
		}
	}
}
