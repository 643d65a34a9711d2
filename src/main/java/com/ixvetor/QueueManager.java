/*
 * Holds the play queue, the current play index and, in random mode, a shuffled list of queue
 * positions. setQueueDataAdd replaces the queue, and messages to mQueueManagerHandler append to
 * it. shuffleContents converts playIndex between queue positions and shuffled positions, so its
 * meaning depends on the mode at the last call.
 */
package com.ixvetor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvovan.ContentItem;
import com.ixvetor.queue.Queue;

import java.util.ArrayList;
import java.util.Collections;

public class QueueManager {
	public static final int QUEUEMANAGER_ADD = 0xAA00;
	public static final String TAG = "QueueManager";

	public ArrayList<ContentItem> arrQueueList = null;
	public int playIndex = -1;
	public String playIndexId = null;
	public ArrayList<Integer> arrQueueRandomList = null;
	public Handler mQueueManagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 swaps in an empty list, QUEUEMANAGER_ADD appends a whole list taken from obj,
			// and any other code appends one ContentItem from obj.
			if (msg.what == 0) {
				arrQueueList = new ArrayList<ContentItem>();
			} else if (msg.what == QUEUEMANAGER_ADD) {
				if ( msg.obj != null ) {
					ArrayList<ContentItem> arrItem = (ArrayList<ContentItem>)msg.obj; 
					for (int i=0;i<arrItem.size();i++) {
						arrQueueList.add(arrItem.get(i));
						// In random mode a row added after the shuffle joins its order at the end.
						if (MainActivity.CURRENT_RANDOM_MODE) arrQueueRandomList.add(arrQueueList.size() - 1);
					}
				}
			} else {
				if ( msg.obj != null ) {
					ContentItem item = (ContentItem)msg.obj; 
					arrQueueList.add(item);
					if (MainActivity.CURRENT_RANDOM_MODE) arrQueueRandomList.add(arrQueueList.size() - 1);
				}
			}

		}
	};

	public QueueManager() {
		arrQueueList = new ArrayList<ContentItem>();
		arrQueueRandomList = new ArrayList<Integer>();
	}

	public ArrayList<ContentItem> getQueueData() {
		return arrQueueList;
	}

	public void setQueueDataAdd (ArrayList<ContentItem> addData) {
			// A null argument empties the current list in place. Otherwise a new list replaces it,
			// Queue's handler is told, and the shuffle order is rebuilt.
			if (addData == null) {
				arrQueueList.clear();
			} else {
				arrQueueList = new ArrayList<ContentItem>();
				for (int i=0;i<addData.size();i++) {
					ContentItem item = new ContentItem(addData.get(i));
					arrQueueList.add(item);
				}
				if (Queue.mQueueHandler != null)
					Queue.mQueueHandler.sendEmptyMessage(QUEUEMANAGER_ADD);
				shuffleContents(true);
			}
	}

	public void shuffleContents(boolean bNew ) {
		if (arrQueueList == null || arrQueueList.size() == 0
				|| arrQueueList == null || arrQueueList.size() == 0)
			return;

		if (MainActivity.CURRENT_RANDOM_MODE) {
			if (arrQueueList != null) {
				if (arrQueueRandomList == null) {
					arrQueueRandomList = new ArrayList<Integer>();
				}

				arrQueueRandomList.clear();
				//get shuffled order sequence
				for (int i = 0; i < arrQueueList.size(); i++) {
					Integer tmpInt = new Integer(i);
					arrQueueRandomList.add(tmpInt);
				}

				Collections.shuffle(arrQueueRandomList);

				//set currently selected item to the first selective
				for (int i = 0; i < arrQueueRandomList.size(); i++) {
					Integer tmpIntTarget = arrQueueRandomList.get(i);

					// Example: with four items and playIndex 2, a shuffle [3,0,2,1] becomes
					// [2,0,3,1] and playIndex becomes 0, a position in arrQueueRandomList. If no
					// entry matches, such as with -1, the order stays shuffled and playIndex is
					// unchanged.
					if (tmpIntTarget.intValue() == playIndex) {
						Integer tmpIntFirst = arrQueueRandomList.get(0);
						arrQueueRandomList.set(i, tmpIntFirst);
						arrQueueRandomList.set(0, tmpIntTarget);
						playIndex = 0;
						break;
					}
				}
			}
		} else {
			if (arrQueueList != null) {
				if (arrQueueRandomList == null || arrQueueRandomList.size() == 0) {
					arrQueueRandomList = new ArrayList<Integer>();
				} else {
					// Outside random mode a shuffled position is mapped back to a queue position,
					// so playIndex 0 with order [2,0,3,1] becomes 2. bNew skips this mapping.
					// playIndex must be below the shuffled list's size or get throws.
					if (!bNew && playIndex >= 0) {
						int index = arrQueueRandomList.get(playIndex);
						playIndex = index;
					}
				}
			}
		}
	}

	public int getPlayIndexId(String _id) {
		int position = -1;
		if (arrQueueList == null || arrQueueList.size() == 0) {
			return position;
		}
		for (int i = 0; i < arrQueueList.size(); i++) {
			// TextUtils.equals also matches two nulls. The first match wins, and -1 means no item
			// matched.
			if (TextUtils.equals(arrQueueList.get(i).getId(), _id)) {
				position = i;
				break;
			}
		}
		return position;
	}

	public int getQueueSize() {
			return arrQueueList.size();
	}
}
