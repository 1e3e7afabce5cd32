/*
 * Base activity for a chat screen. It shows messages from a cursor in a list and has a bottom bar
 * that switches between typed text and hold-to-talk voice recording, plus a dialog that takes a
 * photo or picks one from the gallery. Subclasses feed rows in through handleData and implement
 * the abstract hooks for sending, image loading, voice download and clicks; all outgoing content
 * goes through sendChatMessage with type 0 for text, 1 for a voice file path and 2 for an image
 * URI. Recording runs on a SpeexRecorder thread that reports to recordHandler, and playback runs
 * on a decoder thread that reports to playingAnimHandler. onCreate must run before handleData or
 * addHeaderView, because it creates mAdapter, mListView and headerContainer.
 */
package com.mitador.commonlib.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.R;
import com.mitador.commonlib.utils.ImageItem;
import com.mitador.commonlib.utils.ToastUtils;
import com.gauss.recorder.SpeexRecorder;
import com.gauss.speex.encode.SpeexDecoder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, the speak button's touches, the input
 * field's edits and the photo-source dialog's choices.
 */
public abstract class BaseChatActivity extends Activity implements OnClickListener,
		OnTouchListener, TextWatcher, DialogInterface.OnClickListener{

	protected String myId; // 登录用户的ID
	/**
	 * Used with myId when binding rows whose isLocal is 1; subclasses must set them before rows
	 * are bound.
	 */
	protected String myNickname;
	protected String myIcon;

	/**
	 * Minimum time between touch-down and recording completion. For example, a completion at 800
	 * ms is dropped with a toast, while one at 1500 ms is sent; exactly 1000 ms is also dropped,
	 * because the test is strictly greater.
	 */
	private static final int VOICE_MSG_PERIOD_LIMIT_IN_MILLIS = 1000;

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAPTURE = 2;

	private Button btn_more;

	private Button btn_send;
	private Button btn_keybroad;

	private Button btn_voice;
	private Button btn_speak;

	private LinearLayout rl_speak;
	private LinearLayout rl_input;
	private EditText et_input;

	private AnimationDrawable anim_microphone;
	private ImageView img_microphone;

	/**
	 * The most recent playback thread; it is interrupted when another clip starts and in
	 * onDestroy.
	 */
	private Thread playVoiceThread;
	private SpeexDecoder speexdec = null;
	private ChatMsgAdapter mAdapter;
	/**
	 * Media-store row created just before the camera launches; the camera writes the photo into it
	 * and onActivityResult sends it.
	 */
	private Uri captureUri;
	private long touchDownTime;
	private ListView mListView;

	private RelativeLayout headerContainer;
	private SpeexRecorder speexRecorder;
	/**
	 * The same what value (0) is used by both handlers below.
	 */
	private static final int MSG_COMPLETED = 0;

	/**
	 * Created on the main thread, so the stop below runs on the UI thread even though the decoder
	 * thread posts the message; msg.obj is the animation of the clip that finished.
	 */
	private Handler playingAnimHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COMPLETED:
					AnimationDrawable anim = (AnimationDrawable) msg.obj;
					anim.stop();
					break;
			}
		}
	};

	/**
	 * Handles the recorder's completion message on the UI thread. The length is measured up to
	 * when this message is handled, not up to the finger's release.
	 */
	private Handler recordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COMPLETED:
					long endTime = System.currentTimeMillis();
					if (endTime - touchDownTime > VOICE_MSG_PERIOD_LIMIT_IN_MILLIS) {
						// type 1: voice message
						sendChatMessage(speexRecorder.getFileName(), 1);
					} else {
						ToastUtils.show(BaseChatActivity.this, "语音太短，未发送");
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Scroll offsets recorded each time the list comes to rest, and reapplied after every cursor
	 * swap in handleData.
	 */
	private int scrolledX;
	private int scrolledY;

	/**
	 * Replaces the adapter's cursor with a fresh query result; CursorAdapter.changeCursor closes
	 * the previous cursor. A null cursor is ignored, so the old rows stay on screen.
	 */
	public void handleData(Cursor cursor) {
		if (cursor != null) {
			mAdapter.changeCursor(cursor);
			mAdapter.notifyDataSetChanged();
			mListView.scrollTo(scrolledX, scrolledY);
		}
	}

	/**
	 * The view is measured before it is added, so its height can be fixed in the layout params;
	 * index is its position among headerContainer's children and topMargin is in pixels.
	 */
	public void addHeaderView(View contentView, int index, int topMargin) {
		measureView(contentView);
		int height = contentView.getMeasuredHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		params.topMargin = topMargin;

		headerContainer.addView(contentView, index, params);
	}

	public void setBottomVisibility(int visibility) {
		findViewById(R.id.rl_bottom).setVisibility(visibility);
	}

	/**
	 * Measures a view that has not been laid out yet. A fixed lp.width or lp.height becomes an
	 * EXACTLY spec. A height of MATCH_PARENT or WRAP_CONTENT gets UNSPECIFIED, so the view takes
	 * its natural height; for example, lp.height 120 measures exactly 120, while WRAP_CONTENT
	 * measures to the content.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, because the window rejects feature requests after
		// that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The camera may outlive this activity; the capture target is kept in the saved state.
		if (savedInstanceState != null) {
			captureUri = savedInstanceState.getParcelable("captureUri");
		}
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_chat_base);

		img_microphone = (ImageView) findViewById(R.id.anim_microphone);
		mListView = (ListView) findViewById(R.id.listview);
		// The adapter starts with no cursor, so the list stays empty until handleData supplies
		// one.
		mAdapter = new ChatMsgAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = view.getScrollX();
					scrolledY = view.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		initBottomViews();

		headerContainer = (RelativeLayout) this
				.findViewById(R.id.header_container);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("captureUri", captureUri);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a clip still playing and a recording still running.
		if (playVoiceThread != null) {
			playVoiceThread.interrupt();
		}
		if (speexRecorder != null) {
			speexRecorder.setRecording(false);
		}
	}

	private void initBottomViews() {
		// Finds the two bottom rows (text input and speak), then wires each button and the input
		// field to this activity.
		rl_speak = (LinearLayout) findViewById(R.id.rl_speak);
		rl_input = (LinearLayout) findViewById(R.id.rl_input);

		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		btn_keybroad = (Button) findViewById(R.id.btn_keybroad);
		btn_keybroad.setOnClickListener(this);

		btn_voice = (Button) findViewById(R.id.btn_voice);
		btn_voice.setOnClickListener(this);

		btn_speak = (Button) findViewById(R.id.btn_speak);
		// The speak button uses touch rather than click, so that pressing starts recording and
		// releasing stops it.
		btn_speak.setOnTouchListener(this);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_more) {
			// Item order matters: the dialog callback maps index 0 to the camera and index 1 to
			// the gallery.
			final CharSequence[] items = { "拍照", "从相册选择" };

			final AlertDialog imageDialog = new AlertDialog.Builder(this).setItems(items, this).create();
			imageDialog.show();
		} else if (id == R.id.btn_send) {
			// type 0: text message
			sendChatMessage(et_input.getText().toString(), 0);
			// Clearing the field fires afterTextChanged with length 0, which hides send and shows
			// more again.
			et_input.setText("");
		} else if (id == R.id.btn_keybroad) {
			// The field's text decides between the send and more buttons.
			afterTextChanged(et_input.getText());
			rl_input.setVisibility(View.VISIBLE);
			rl_speak.setVisibility(View.GONE);
		} else if (id == R.id.btn_voice) {
			// Voice mode opens only if the subclass allows it. Send is hidden because the text row
			// is hidden too.
			if (hasVoiceAbility()) {
				btn_more.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
				rl_input.setVisibility(View.GONE);
				rl_speak.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Returns true for the down event so that the matching up or cancel event is delivered here;
	 * move events fall through as false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (v.getId() == R.id.btn_speak) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_speak.setText("松开 结束");

				img_microphone.setVisibility(View.VISIBLE);
				anim_microphone = (AnimationDrawable) img_microphone
						.getDrawable();
				anim_microphone.start();

				// Each recording gets its own file in the external cache dir, named by the current
				// millisecond time plus .spx.
				StringBuilder namePath = new StringBuilder(getExternalCacheDir().getAbsolutePath());
				namePath.append("/");
				namePath.append(System.currentTimeMillis());
				namePath.append(".spx");
				speexRecorder = new SpeexRecorder(
						namePath.toString(), recordHandler);

				Thread th = new Thread(speexRecorder);
				th.start();
				// Recording is switched on after the recorder thread starts; ACTION_UP or
				// ACTION_CANCEL turns it off, and the recorder then posts MSG_COMPLETED to
				// recordHandler, which decides whether to send.
				speexRecorder.setRecording(true);
				touchDownTime = System.currentTimeMillis();
				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				btn_speak.setText("按住 说话");
				img_microphone.setVisibility(View.GONE);
				// Relies on the down event having set anim_microphone and speexRecorder for this
				// gesture.
				anim_microphone.stop();
				speexRecorder.setRecording(false);

				result = true;
			}
		}
		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			btn_send.setVisibility(View.GONE);
			btn_more.setVisibility(View.VISIBLE);
		} else {
			btn_send.setVisibility(View.VISIBLE);
			btn_more.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Binds each cursor row to a chat_list_item. The cursor must have the columns isLocal, isShop,
	 * creatorId, flag, _id, content, localContent and type, plus sender, name and headSculpture
	 * for rows that are not local.
	 */
	public class ChatMsgAdapter extends CursorAdapter{

		public ChatMsgAdapter(Context context) {
			// No initial cursor; the third argument asks CursorAdapter to requery automatically
			// when the data changes.
			super(context, null, true);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Any value other than 1 is treated as a received message and drawn on the left.
			int isLocal = cursor.getInt(cursor.getColumnIndex("isLocal"));
			final ImageView iv_userhead;
			ImageView img_identity;
			TextView tv_username;
			TextView text_content;
			final ImageView voice_content;
			ImageView img_content;
			ProgressBar progress;
			ImageView img_fail;

			final String userId;
			String username;
			String headUrl;
			if (isLocal == 1) {
				view.findViewById(R.id.chat_item_right).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_item_left).setVisibility(View.GONE);

				iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead_right);
				img_identity = (ImageView) view.findViewById(R.id.img_identity_right);

				tv_username = (TextView) view.findViewById(R.id.tv_username_right);
				text_content = (TextView) view.findViewById(R.id.text_content_right);
				voice_content = (ImageView) view.findViewById(R.id.voice_content_right);
				img_content = (ImageView) view.findViewById(R.id.img_content_right);
				progress = (ProgressBar) view.findViewById(R.id.send_in_progress);
				img_fail = (ImageView) view.findViewById(R.id.send_failed);

				userId = myId;
				username = myNickname;
				headUrl = myIcon;
			} else {
				view.findViewById(R.id.chat_item_right).setVisibility(View.GONE);
				view.findViewById(R.id.chat_item_left).setVisibility(View.VISIBLE);

				iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead_left);
				img_identity = (ImageView) view.findViewById(R.id.img_identity_left);
				tv_username = (TextView) view.findViewById(R.id.tv_username_left);
				text_content = (TextView) view.findViewById(R.id.text_content_left);
				voice_content = (ImageView) view.findViewById(R.id.voice_content_left);
				img_content = (ImageView) view.findViewById(R.id.img_content_left);
				progress = (ProgressBar) view.findViewById(R.id.receive_in_progress);
				img_fail = (ImageView) view.findViewById(R.id.receive_failed);

				userId = cursor.getString(cursor.getColumnIndex("sender"));
				username = cursor.getString(cursor.getColumnIndex("name"));
				headUrl = cursor.getString(cursor.getColumnIndex("headSculpture"));
			}
			// Reset first because list rows are recycled. When a row is both a shop and by the
			// creator, the captain icon wins, since it is set last.
			img_identity.setVisibility(View.GONE);
			final int isShop = cursor.getInt(cursor.getColumnIndex("isShop"));
			if(isShop == 1) {
				img_identity.setVisibility(View.VISIBLE);
				img_identity.setImageResource(R.drawable.icon_shop);
			}

			final String creatorId = cursor.getString(cursor.getColumnIndex("creatorId"));
			if(userId.equalsIgnoreCase(creatorId)) {
				img_identity.setVisibility(View.VISIBLE);
				img_identity.setImageResource(R.drawable.icon_captain);
			}

			tv_username.setText(username);

			iv_userhead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onUserIconClick(userId, isShop == 1);
				}
			});

			displayImage(headUrl,iv_userhead);

			// Flag 1 shows the progress spinner, flag 3 shows the failure icon, and any other
			// value shows neither.
			int flag = cursor.getInt(cursor.getColumnIndex("flag"));
			switch (flag) {
				case 1: {
					progress.setVisibility(View.VISIBLE);
					img_fail.setVisibility(View.GONE);
					break;
				}

				case 3: {
					progress.setVisibility(View.GONE);
					img_fail.setVisibility(View.VISIBLE);
					break;
				}

				default: {
					progress.setVisibility(View.GONE);
					img_fail.setVisibility(View.GONE);
					break;
				}
			}

			final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
			final String content = cursor.getString(cursor.getColumnIndex("content"));
			final String localPath = cursor.getString(cursor.getColumnIndex("localContent"));
			final int type = cursor.getInt(cursor.getColumnIndex("type"));
			// type 1: voice, 2: image, otherwise text
			if (type == 1) {
				text_content.setVisibility(View.GONE);
				voice_content.setVisibility(View.VISIBLE);
				img_content.setVisibility(View.GONE);

				// A recycled row may still be animating from an earlier binding, so the shared
				// drawable is stopped before the row is reused.
				final AnimationDrawable playingAnim = (AnimationDrawable) voice_content.getDrawable();
				if (playingAnim.isRunning()) {
					playingAnim.stop();
				}

				voice_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a local file, the subclass is asked to fetch the clip by row id
						// and the content value; once localContent is set, a tap plays it.
						if (localPath == null) {
							downloadVoice(rowId, content);
						} else {
							playVoiceMsg(playingAnim, localPath);
						}
					}
				});

			} else if (type == 2) {
				text_content.setVisibility(View.GONE);
				voice_content.setVisibility(View.GONE);
				img_content.setVisibility(View.VISIBLE);

				String uri = null;
				// Remote images store JSON in content; the thumbnail is displayed and the full
				// image URI is kept in the tag for onImageClick. If parsing fails, uri stays null
				// and the tag is cleared, so a recycled row keeps no other message's image.
				if (localPath == null) {
					try {
						JSONObject json = new JSONObject(content);
						ImageItem item = new ImageItem(json);
						uri = item.getThumbnail();
						img_content.setTag(item.getGprsImage());
					} catch (JSONException e) {
						e.printStackTrace();
						img_content.setTag(null);
					}
				} else {
					uri = localPath;
					img_content.setTag(uri);
				}

				// The uri may be null here when the JSON could not be parsed; displayImage
				// receives it as is.
				displayImage(uri, img_content);

				img_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onImageClick((String)v.getTag());
					}
				});
			} else {
				text_content.setVisibility(View.VISIBLE);
				voice_content.setVisibility(View.GONE);
				img_content.setVisibility(View.GONE);
				// A local value, when present, takes precedence over the content column.
				if (localPath == null) {
					text_content.setText(content);
				} else {
					text_content.setText(localPath);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// A single layout holds both the left and right variants; bindView shows one side and
			// hides the other.
			return View.inflate(context, R.layout.chat_list_item, null);
		}


	}

	/**
	 * Starts playback of one clip on a new thread. It interrupts the previous playback thread,
	 * restarts this row's animation, and decodes the file off the UI thread.
	 */
	private void playVoiceMsg(final AnimationDrawable playingAnim,
			final String localPath) {
		if (playVoiceThread != null && !playVoiceThread.isInterrupted()) {
			playVoiceThread.interrupt();
		}
		if (playingAnim.isRunning()) {
			playingAnim.stop();
		}
		playingAnim.start();
		try {
			speexdec = new SpeexDecoder(new File(localPath));
			// Each thread keeps its own decoder, so a later tap that replaces speexdec does not
			// change which clip this thread plays.
			final SpeexDecoder decoder = speexdec;
			Runnable decodeRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (decoder != null) {
							decoder.decode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posted whether decoding succeeded or threw, so the row's animation stops in
					// both cases.
					playingAnimHandler
							.obtainMessage(MSG_COMPLETED, playingAnim)
							.sendToTarget();
				}
			};
			playVoiceThread = new Thread(decodeRunnable);
			playVoiceThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		// Picks an existing image from external storage; the chosen URI comes back in the result
		// intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	private void openCamera() {
		// An empty image row is inserted first, so the camera has a content URI to write into
		// through EXTRA_OUTPUT; the result intent is not relied on for capture.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, System.currentTimeMillis() + "_kelake");
		values.put(Media.DESCRIPTION, "kelake");
		values.put(Media.MIME_TYPE, "image/jpeg");
		captureUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
				values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri = null;
		// A gallery result needs returned data, while a capture result uses the stored captureUri,
		// so data may be null there. Cancelled or unknown requests, and a gallery result without
		// a picture, return without sending.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uri = data.getData();
		} else if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			uri = captureUri;
		} else {
			return;
		}

		// type 2: image message
		sendChatMessage(uri.toString(), 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index into the items array built for btn_more.
		switch (which) {
			case 0:
				openCamera();
				break;
			case 1:
				openGallery();
				break;
		}
	}

	/**
	 * Loads an image into the view; uri may be a remote thumbnail, a local path or content URI, or
	 * null.
	 */
	public abstract void displayImage(String uri, ImageView imageView);

	/**
	 * Performs the actual send. content is text for type 0, a recorded .spx path for type 1 and an
	 * image URI string for type 2.
	 */
	public abstract void sendChatMessage(String content, int type);

	/**
	 * Gates switching the bottom bar into voice mode.
	 */
	public abstract boolean hasVoiceAbility();

	/**
	 * isPrivilege is true when the row's isShop column is 1; userId is myId for local rows and the
	 * sender column otherwise.
	 */
	public abstract void onUserIconClick(String userId, boolean isPrivilege);
	/**
	 * Receives the image view's tag: the full image from the JSON, the local path, or null if
	 * parsing failed.
	 */
	public abstract void onImageClick(String uri);
	/**
	 * Receives the row's _id and its content value for a voice message that has no local file yet.
	 */
	public abstract void downloadVoice(long id, String uri);
}
