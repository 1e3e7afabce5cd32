/*
 * Runs BaseChatActivity under Robolectric through Chat, a subclass that feeds messages from an
 * in-memory MatrixCursor and records what it sends and which images it loads. The tests cover left
 * and right placement of messages, the send button reacting to typed text, and the sending
 * indicator. They also cover swapping the voice and keyboard panels, and photos from the gallery
 * or camera. One camera result arrives after the activity is recreated, and one gallery result
 * carries no picture.
 */
package com.mitador.commonlib.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.R;
import com.mitador.haimacar.AppTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BaseChatActivityTest extends AppTest {

	/** A caller's chat screen, as in the README: messages from a MatrixCursor, sent text added on the right. */
	public static class Chat extends BaseChatActivity {
		/**
		 * Each addRow below supplies values in exactly this column order, so adding a column means
		 * adding a value to every row.
		 */
		final MatrixCursor messages = new MatrixCursor(new String[] { "_id", "isLocal", "sender", "name",
				"headSculpture", "isShop", "creatorId", "flag", "type", "content", "localContent" });
		final List<String> sent = new ArrayList<String>(), images = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// These are set before the first handleData call. The second row's sender and name
			// match them, and the test expects that row on the right.
			myId = "1";
			myNickname = "我";
			messages.addRow(new Object[] { 1, 0, "2", "王师傅", null, 1, "1", 0, 0, "您好，车已到店", null });
			messages.addRow(new Object[] { 2, 1, "1", "我", null, 0, "1", 0, 0, "好的，马上过来", null });
			handleData(messages);
		}

		@Override
		public void sendChatMessage(String content, int type) {
			sent.add(type + ":" + content);
			// This mimics a pending outgoing message. The new _id is the row count plus one, the
			// sender is myId and the flag is 1. Text (type 0) goes into content, and any other
			// type puts its value in localContent.
			messages.addRow(new Object[] { messages.getCount() + 1, 1, myId, myNickname, null, 0, "1", 1, type, type == 0 ? content : null, type == 0 ? null : content });
			// handleData runs again with the grown cursor so the list picks up the new row.
			handleData(messages);
		}

		@Override
		public void displayImage(String uri, ImageView imageView) {
			// Each URI is recorded so a test can check which images were loaded, and the image is
			// then displayed as usual.
			images.add(uri);
			ImageLoader.getInstance().displayImage(uri, imageView);
		}

		@Override
		public boolean hasVoiceAbility() {
			return true;
		}

		@Override
		public void onUserIconClick(String userId, boolean isPrivilege) {
		}

		@Override
		public void onImageClick(String uri) {
		}

		@Override
		public void downloadVoice(long id, String uri) {
		}
	}

	private static View row(Chat chat, int position) {
		// This runs queued main-looper work so the ListView has laid out its rows before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// ListView holds children only for visible rows, so the adapter position is offset by the
		// first visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	@Test
	public void messagesShownLeftAndRightTypedTextSentAndVoicePanel() {
		Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
		View left = row(chat, 0), right = row(chat, 1);
		assertEquals(View.VISIBLE, shown(left, R.id.chat_item_left));
		assertEquals(View.GONE, shown(left, R.id.chat_item_right));
		assertEquals("王师傅", text(left, R.id.tv_username_left));
		assertEquals("您好，车已到店", text(left, R.id.text_content_left));
		assertEquals(View.GONE, shown(right, R.id.chat_item_left));
		assertEquals(View.VISIBLE, shown(right, R.id.chat_item_right));
		assertEquals("我", text(right, R.id.tv_username_right));
		assertEquals("好的，马上过来", text(right, R.id.text_content_right));

		View send = chat.findViewById(R.id.btn_send), more = chat.findViewById(R.id.btn_more);
		// With an empty input, send is hidden; typing shows send and hides more.
		assertEquals(View.GONE, send.getVisibility());
		EditText input = (EditText) chat.findViewById(R.id.et_input);
		input.setText("十分钟到");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		send.performClick();
		// Type 0 marks text. After sending, the input is cleared and send is hidden again.
		assertEquals("[0:十分钟到]", chat.sent.toString());
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, send.getVisibility());
		View mine = row(chat, 2);
		assertEquals(View.VISIBLE, shown(mine, R.id.chat_item_right));
		assertEquals("十分钟到", text(mine, R.id.text_content_right));
		// The new row has flag 1 and is expected to show the progress view, while the earlier row
		// with flag 0 does not.
		assertEquals("flag 1: sending", View.VISIBLE, shown(mine, R.id.send_in_progress));
		assertEquals(View.GONE, shown(row(chat, 1), R.id.send_in_progress));

		chat.findViewById(R.id.btn_voice).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_speak).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.rl_input).getVisibility());
		chat.findViewById(R.id.btn_keybroad).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.rl_speak).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_input).getVisibility());
	}

	@Test
	public void photoPickedFromGalleryShownFromItsFile() {
		Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
		chat.findViewById(R.id.btn_more).performClick();
		// Dialog item 1 is expected to start a gallery pick, and item 0 the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent toGallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, toGallery.getAction());
		String photo = Uri.fromFile(new File(chat.getCacheDir(), "photo.jpg")).toString();
		// A cache-dir file URI is returned as the pick, and a third row with a right-hand image is
		// expected.
		shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
		assertEquals(View.VISIBLE, shown(row(chat, 2), R.id.img_content_right));
		assertTrue(chat.images.contains(photo));
	}

	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsSentAndAPickWithoutPictureIsNot() {
		ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
		controller.get().findViewById(R.id.btn_more).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent toCamera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Uri photo = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The recreation happens before the result, so the camera's output URI must outlive the
		// first Chat. The result has no data, yet a type 2 message with that URI is expected.
		Chat chat = controller.recreate().get();
		shadowOf(chat).receiveResult(toCamera, Activity.RESULT_OK, null);
		assertEquals("[2:" + photo + "]", chat.sent.toString());

		chat.findViewById(R.id.btn_more).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent toGallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		// An OK gallery result without data must send nothing, so the count stays at the single
		// camera message.
		shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, new Intent());
		assertEquals(1, chat.sent.size());
	}
}
