/*
 * Lists the contents of a OneDrive folder through the Live Connect SDK and lets the user browse
 * into folders and play audio files. onSkyDriveStart takes the clients from the application and
 * opens the root path. skydriveInit and the two invokePathChanged methods set the title and a
 * fresh arrList, then skyDriveDisplayList fetches the folder's files asynchronously and turns each
 * returned object into a ContentItem shown by a DropboxAdapter. Two parallel stacks hold the ids
 * and names of the folders opened so far, and the back button pops them. Clicking an audio row
 * builds a queue in MainActivity and starts a player.
 */
package com.ixvetor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.ContentItem;
import com.ixvetor.MainActivity;
import com.ixvetor.R;
import com.ixvetor.adapter.DropboxAdapter;
import com.ixvetor.dialog.CustomLoadingDialog;
import com.zalmetro.LiveSdkApplication;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.sample.skydrive.SkyDriveAlbum;
import com.microsoft.live.sample.skydrive.SkyDriveAudio;
import com.microsoft.live.sample.skydrive.SkyDriveFile;
import com.microsoft.live.sample.skydrive.SkyDriveFolder;
import com.microsoft.live.sample.skydrive.SkyDriveObject;
import com.microsoft.live.sample.skydrive.SkyDrivePhoto;
import com.microsoft.live.sample.skydrive.SkyDriveVideo;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's click listener, so onItemClick receives positions that index into
 * arrList.
 */
public class SkyDriveFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Live Connect path of the drive root. It is the bottom entry of the folder stacks, and
	 * requests append "/files" to it.
	 */
	private static final String HOME_FOLDER = "me/skydrive";
	private static final String EXTRA_PATH = "path";

	Button add;
	MainActivity actMain;
	ListView lv;
	Button mBtnBack;
	TextView title;
	/**
	 * Rows shown in the list. A new list is created before each folder load and the response
	 * appends to it, so list positions index into the current one.
	 */
	ArrayList<ContentItem> arrList;
	/**
	 * Play queue rebuilt on each item click and handed to MainActivity.
	 */
	ArrayList<ContentItem> arrItem;

	/**
	 * Serves here as the owner of the SkyDriveObject list that each load refills; the list view
	 * itself is bound to a DropboxAdapter.
	 */
	private SkyDriveListAdapter mPhotoAdapter;
	private String mCurrentFolderId;
	private String mCurrentFolderName;
	/**
	 * Pushed and popped together with mPrevFolderIds; the top entry is the folder on screen and
	 * the bottom entry is the root.
	 */
	private Stack<String> mPrevFolderIds;
	private Stack<String> mPrevFolderName;
	private LiveAuthClient mAuthClient;
	private LiveConnectClient mClient;

	/**
	 * SkyDrive objects of the current folder
	 */
	ArrayList<SkyDriveObject> skyDriveObjs;
	/**
	 * Object being converted in the display loop; the visitor reads its id, name and source from
	 * this field.
	 */
	SkyDriveObject skyDriveObj;
	/**
	 * Shown at the start of each folder load and dismissed on the error, success and no-client
	 * paths.
	 */
	CustomLoadingDialog progDlg;

	DropboxAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		m_viewGroupMain = (ViewGroup) inflater.inflate(
				R.layout.fragment_list_normal_lo, container, false);

		mBtnBack = (Button) m_viewGroupMain.findViewById(R.id.playlist_back_btn);
		lv = (ListView) m_viewGroupMain.findViewById(R.id.PlaylistFragmentList);
		title = (TextView) m_viewGroupMain.findViewById(R.id.playlist_titlename_txt);
		add = (Button) m_viewGroupMain.findViewById(R.id.playlist_add_btn);

		add.setVisibility(View.GONE);
		actMain = (MainActivity) getActivity();
		progDlg = new CustomLoadingDialog(getActivity());
		arrList = new ArrayList<ContentItem>();
		mBtnBack.setOnClickListener(mOnClickListner);
		mPrevFolderIds = new Stack<String>();
		mPrevFolderName = new Stack<String>();
		mPhotoAdapter = new SkyDriveListAdapter(getActivity());
		// Bound to the first, empty arrList. skydriveInit later replaces arrList, so each load
		// binds a new adapter rather than reusing this one.
		mAdapter = new DropboxAdapter(getActivity(), arrList);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);

		return m_viewGroupMain;
	}

	public void onSkyDriveStart() {
		LiveSdkApplication app = (LiveSdkApplication) getActivity()
				.getApplication();
		// Both clients come from the application object. With no connect client,
		// skyDriveDisplayList sends no request and closes its dialog again.
		mClient = app.getConnectClient();
		mAuthClient = app.getAuthClient();
		skydriveInit(HOME_FOLDER, "OneDrive");

	}

	/**
	 * Shows the loading dialog, requests the children of folderId and, on success, rebuilds the
	 * rows from the JSON "data" array.
	 */
	private void skyDriveDisplayList(String folderId) {
		progDlg.setTitle("Loading");
		progDlg.setMessage("Please wait...");
		progDlg.setCanceledOnTouchOutside(false);
		progDlg.show();

		if(mClient != null)	{
			mClient.getAsync(folderId + "/files", new LiveOperationListener() {
	
				@Override
				public void onComplete(LiveOperation operation) {
					JSONObject result = operation.getResult();
					// A Live Connect error reply carries an "error" object; its code and message
					// are joined into the toast, as "code: message".
					if (result.has("error")) {
						JSONObject error = result.optJSONObject("error");
						String message = error.optString("message");
						String code = error.optString("code");
						progDlg.dismiss();
						showToast(code + ": " + message);
					} else {
						// Clears the adapter's object list in place so it holds only this folder's
						// entries.
						skyDriveObjs = mPhotoAdapter.getSkyDriveObjs();
						skyDriveObjs.clear();
	
						JSONArray data = result.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							SkyDriveObject skyDriveObj = SkyDriveObject.create(data
									.optJSONObject(i));
							skyDriveObjs.add(skyDriveObj);
						}
	
							// Each object is mapped to a ContentItem item class: 1 for albums and
							// folders, 7 for photos, 9 for videos, 8 for audio, and 8 or 17 for
							// files depending on their extension.
							for (int i = 0; i < skyDriveObjs.size(); i++) {
								skyDriveObj = skyDriveObjs.get(i);
		
								skyDriveObj.accept(new SkyDriveObject.Visitor() {
									int nItemType = 0;
									boolean disabled = false;
									// Set when the visitor is built, right after skyDriveObj is
									// assigned, so each item gets its own object's source.
									String getSoruce = skyDriveObj.getSource();
									@Override
									public void visit(SkyDriveAlbum album) {
		
										// Class 1 rows open as folders in onItemClick. Their
										// disabled flag is true, like playable audio rows.
										nItemType = 1;
										disabled = true;
										ContentItem mContent = new ContentItem(
												0, nItemType,
												skyDriveObj.getId(),
												"SkyDrive",
												skyDriveObj.getName(),
												getSoruce,
												disabled);
										arrList.add(mContent);
		
									}
		
									@Override
									public void visit(SkyDrivePhoto photo) {
										// Class 7 with disabled false matches no playable case in
										// onItemClick, so clicking a photo does nothing.
										nItemType = 7;
										disabled = false;
										ContentItem mContent = new ContentItem(
												0, nItemType,
												skyDriveObj.getId(),
												"SkyDrive",
												skyDriveObj.getName(),
												getSoruce,
												disabled);
										arrList.add(mContent);
		
									}
		
									@Override
									public void visit(SkyDriveFolder folder) {
										nItemType = 1;
										disabled = true;
										ContentItem mContent = new ContentItem(
												0, nItemType,
												skyDriveObj.getId(),
												"SkyDrive",
												skyDriveObj.getName(),
												getSoruce,
												disabled);
										arrList.add(mContent);
		
									}
		
									@Override
									public void visit(SkyDriveFile file) {
		
										// file extension, empty when the name has none
										String strName = skyDriveObj.getName();
										int nDot = strName.lastIndexOf(".");
										String strFileName = nDot >= 0 ? strName.substring(nDot) : "";
		
										// The extension keeps its dot and is checked in all-lower
										// or all-upper case only. "song.FLAC" gives ".FLAC" and
										// class 8, while "song.Flac", "song.mp3" and
										// "notes.wav.txt" (".txt") fall through to class 17.
										if (strFileName.matches(".*flac.*")
												|| strFileName.matches(".*FLAC.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*aac.*")
												|| strFileName.matches(".*AAC.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*m4a.*")
												|| strFileName.matches(".*M4A.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*m4b.*")
												|| strFileName.matches(".*M4B.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*aiff.*")
												|| strFileName.matches(".*AIFF.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*wav.*")
												|| strFileName.matches(".*WAV.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else if (strFileName.matches(".*wma.*")
												|| strFileName.matches(".*WMA.*")) {
		
											nItemType = 8;
											disabled = true;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										} else {
		
											// Unrecognised files get class 17 with disabled false,
											// so they are listed but cannot be played.
											nItemType = 17;
											disabled = false;
											ContentItem mContent = new ContentItem(
													0, nItemType,
													skyDriveObj.getId(),
													"SkyDrive",
													skyDriveObj.getName(),
													getSoruce,
													disabled);
											arrList.add(mContent);
		
										}
									}
		
									@Override
									public void visit(SkyDriveVideo video) {
		
										// Videos get class 9 and are not playable from this list.
										nItemType = 9;
										disabled = false;
										ContentItem mContent = new ContentItem(
												0, nItemType,
												skyDriveObj.getId(),
												"SkyDrive",
												skyDriveObj.getName(),
												getSoruce,
												disabled);
										arrList.add(mContent);
		
									}
		
									@Override
									public void visit(SkyDriveAudio audio) {
										// Audio objects get the same class 8 and true flag as
										// recognised audio extensions, so they join the play
										// queue.
										nItemType = 8;
										disabled = true;
										ContentItem mContent = new ContentItem(
												0, nItemType,
												skyDriveObj.getId(),
												"SkyDrive",
												skyDriveObj.getName(),
												getSoruce,
												disabled);
										arrList.add(mContent);
		
									}
								});
							}
	
						// arrList was replaced before this request, so a new adapter is built over
						// it instead of notifying the old one.
						mAdapter = new DropboxAdapter(getActivity(), arrList);
						lv.setAdapter(mAdapter);
						progDlg.dismiss();
						mAdapter.notifyDataSetChanged();
					}
				}
	
				@Override
				public void onError(LiveOperationException exception,
						LiveOperation operation) {
					// On failure the dialog is closed and arrList stays as it was when the load
					// began.
					progDlg.dismiss();
					showToast(exception.getMessage());
				}
			});
		} else {
			progDlg.dismiss();
		}
	}

	/**
	 * Opens a folder as a new stack entry and writes 52 to CloudServerMode before the load;
	 * onSkyDriveStart uses it for the root.
	 */
	private void skydriveInit(String path, String pathname) {
		mCurrentFolderId = path;
		mCurrentFolderName = pathname;

		setCloudSettingValue(52);

		mPrevFolderIds.push(path);
		mPrevFolderName.push(pathname);

		arrList = new ArrayList<ContentItem>();
		title.setText(pathname);

		skyDriveDisplayList(path);
	}

	/**
	 * Invokes path changed operation.
	 */
	private void invokePathChangedSkyDriveAdd(String path, String pathname) {

		// Used for folder clicks: the folder is pushed on both stacks, so back returns to the
		// folder shown before it.
		assert ((path != null));
		assert ((pathname != null));

		title.setText(pathname);
		mCurrentFolderId = path;
		mPrevFolderIds.push(path);
		mPrevFolderName.push(pathname);

		arrList = new ArrayList<ContentItem>();
		skyDriveDisplayList(path);
	}

	/**
	 * Invokes path changed operation.
	 */
	private void invokePathChangedSkyDrive(String path, String pathname) {

		// Used by the back button for the folder now on top of the stacks, so nothing is pushed.
		assert ((path != null));
		assert ((pathname != null));

		title.setText(pathname);
		mCurrentFolderId = path;
		arrList = new ArrayList<ContentItem>();
		skyDriveDisplayList(path);
	}

	/**
	 * SkyDrive list item adapter.
	 */
	private class SkyDriveListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		/**
		 * Filled by skyDriveDisplayList through getSkyDriveObjs on each successful load.
		 */
		private final ArrayList<SkyDriveObject> mSkyDriveObjs;

		public SkyDriveListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mSkyDriveObjs = new ArrayList<SkyDriveObject>();
		}

		public ArrayList<SkyDriveObject> getSkyDriveObjs() {
			return mSkyDriveObjs;
		}

		@Override
		public int getCount() {
			return mSkyDriveObjs.size();
		}

		@Override
		public SkyDriveObject getItem(int position) {
			return mSkyDriveObjs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * row view being filled in getView
		 */
		private View mView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SkyDriveObject skyDriveObj = getItem(position);

			// Kept in a field because the visitor methods assign it, and an anonymous class cannot
			// assign a local of the enclosing method.
			mView = (convertView == null ? null : convertView);

			// Fills an amcnt_browser row per object type: an icon, the name (grey for videos,
			// files and photos), and a next arrow for videos, folders and albums.
			skyDriveObj.accept(new SkyDriveObject.Visitor() {
				@Override
				public void visit(SkyDriveVideo video) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icon_myphoto);
					setNameDis(video);
					setNextIcon(R.drawable.list_selector_next_img);

				}

				@Override
				public void visit(SkyDriveFile file) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icons_document);
					setNameDis(file);

				}

				@Override
				public void visit(SkyDriveFolder folder) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icon_folder);
					setName(folder);
					setNextIcon(R.drawable.list_selector_next_img);

				}

				@Override
				public void visit(SkyDrivePhoto photo) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icon_myphoto);
					setNameDis(photo);

					// A thumbnail is preferred over the small image. Images typed [small,
					// thumbnail] give the thumbnail; only [small] gives small; neither leaves the
					// photo icon with no download.
					String thumbnailSource = null;
					String smallSource = null;
					for (SkyDrivePhoto.Image image : photo.getImages()) {
						if (image.getType().equals("small")) {
							smallSource = image.getSource();
						} else if (image.getType().equals("thumbnail")) {
							thumbnailSource = image.getSource();
						}
					}

					String source = null;
					if (thumbnailSource != null) {
						source = thumbnailSource;
					} else if (smallSource != null) {
						source = smallSource;
					}

					if (source != null) {
						// The download finishes after getView returns, so the row is captured in a
						// final local for the callback.
						final View v = mView;
						mClient.downloadAsync(source,
								new LiveDownloadOperationListener() {

									@Override
									public void onDownloadProgress(
											int totalBytes, int bytesRemaining,
											LiveDownloadOperation operation) {
										// Do Nothing here.
									}

									// On failure the row keeps the photo icon set above.
									@Override
									public void onDownloadFailed(
											LiveOperationException exception,
											LiveDownloadOperation operation) {

									}

									@Override
									public void onDownloadCompleted(
											LiveDownloadOperation operation) {
										// The decoded bitmap replaces the icon in the same
										// img_server view.
										Bitmap bm = BitmapFactory
												.decodeStream(operation
														.getStream());

										ImageView imgView = (ImageView) v
												.findViewById(R.id.img_server);
										imgView.setImageBitmap(bm);
									}

								});
					}

				}

				@Override
				public void visit(SkyDriveAlbum album) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icon_folder);
					setName(album);
					setNextIcon(R.drawable.list_selector_next_img);

				}

				@Override
				public void visit(SkyDriveAudio audio) {

					if (mView == null) {
						mView = inflateNewSkyDriveListItem();
					}

					setIcon(R.drawable.icons_albums);
					setName(audio);
				}

				private void setName(SkyDriveObject skyDriveObj) {
					TextView tv = (TextView) mView
							.findViewById(R.id.txt_servername);
					tv.setText(skyDriveObj.getName());
				}

				private void setNameDis(SkyDriveObject skyDriveObj) {
					TextView tv = (TextView) mView
							.findViewById(R.id.txt_servername);
					tv.setText(skyDriveObj.getName());

					// Grey, RGB 128 for each channel, marks videos, files and photos; folders,
					// albums and audio keep the layout's color.
					tv.setTextColor(Color.rgb(128, 128, 128));
				}

				private View inflateNewSkyDriveListItem() {
					// attachToRoot is false because the list view adds the returned row itself.
					return mInflater.inflate(R.layout.amcnt_browser, parent,
							false);
				}

				private void setIcon(int iconResId) {
					ImageView img = (ImageView) mView
							.findViewById(R.id.img_server);
					img.setImageResource(iconResId);
				}

				private void setNextIcon(int iconResId) {
					ImageView imgbar = (ImageView) mView
							.findViewById(R.id.img_next);
					imgbar.setImageResource(iconResId);
				}

			});

			return mView;
		}

	}

	/**
	 * Occurs when a an item is clicked in the list
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {

		// Position indexes arrList, which holds the rows of the folder loaded last.
		ContentItem item = arrList.get(position);

		arrItem = new ArrayList<ContentItem>();

		int iType = item.getItemClass();
		switch (iType) {
		// Classes 1 to 5 open as folders; the loader in this fragment emits only class 1, for
		// albums and folders.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			invokePathChangedSkyDriveAdd(item.getId(), item.getTitle());
			break;

		case 8:
			// Playback starts only for a class 8 row with a non-empty URI and a true disabled
			// flag.
			if (!item.getURI().equals("")) {
				if (item.getDisabled() == true) {
					// Collects every playable audio row in list order. For rows [folder, a.mp3,
					// b.flac, c.wav] the queue is [b.flac, c.wav].
					for (int i = 0; i < arrList.size(); i++) {
						if (arrList.get(i).getItemClass() == 8) {
							if (arrList.get(i).getDisabled() == true) {
								@SuppressWarnings("unused")
								ContentItem content = new ContentItem(arrList.get(i));
								arrItem.add(arrList.get(i));
							}
						}
					}

					int nPosition = position;
					// Finds the clicked row in the queue by id; clicking c.wav in the example
					// gives index 1. With duplicate ids, the last match wins.
					for (int i = 0; i < arrItem.size(); i++) {
					    if (arrItem.get(i).getId().equals(item.getId())) {
							nPosition = i;
						}
					}

					MainActivity.arrQueueList = arrItem;
					actMain.mFlagQueue.init();
					MainActivity.playIndex = nPosition;
					// The shuffle flag passed depends on whether QueueFragment already holds a
					// queue list.
					if (QueueFragment.m_arrQueueList == null) {
						MainActivity.shuffleContents(false);
					} else {
						MainActivity.shuffleContents(true);
					}


					// PlayerDevice 1 shows left view 0 and plays on mFlagPlayer from seek 0, and 2
					// shows view 1 and starts mFlagRmtPlayer. Any other value only sets up the
					// queue.
					if (MainActivity.PlayerDevice == 1) {
						actMain.showFlagFragmentViewLeft(0);
						actMain.mFlagPlayer.nSeek = 0;
						actMain.mFlagPlayer.playMusic(true);
					} else if (MainActivity.PlayerDevice == 2) {
						actMain.showFlagFragmentViewLeft(1);
						actMain.mFlagRmtPlayer.nSeekTime = 0;
						actMain.mFlagRmtPlayer.initRmtPlay(true, true);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Show a toast message.
	 */
	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	View.OnClickListener mOnClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With only the root left, back pops it and leaves the fragment. Otherwise, stack
			// [root, F1, F2] pops F2 and reloads F1 without pushing it again.
			if (mPrevFolderIds.size() == 1) {
				mPrevFolderIds.pop();
				mPrevFolderName.pop();

				moveToPrevFragment();
			} else {
				mPrevFolderIds.pop();
				mPrevFolderName.pop();

				invokePathChangedSkyDrive(mPrevFolderIds.lastElement(),
						mPrevFolderName.lastElement());
			}
		}

	};

	@Override
	protected void moveToPrevFragment() {
		// Writes 50 to CloudServerMode, in place of the 52 written on entry, before switching
		// views.
		setCloudSettingValue(50);
		actMain.showFlagFragmentViewRight(50);
	}

	private void setCloudSettingValue(int a_bEditMdoe) {
		// The preferences are opened with mode 0, which is Context.MODE_PRIVATE.
		SharedPreferences SP = getActivity().getSharedPreferences(
				"MconnectHDPrefName", 0);
		SharedPreferences.Editor SPE = SP.edit();

		SPE.putInt("CloudServerMode", a_bEditMdoe);
		// commit writes synchronously, so the new mode is stored before the caller goes on.
		SPE.commit();
	}
}
