/*
 * Shows the user's profile and opens its editors. onCreate starts a SelfProfile request whose JSON
 * fills the head icon, nickname, phone and referral code. The rows open the nickname, phone and
 * password screens, or fetch invitation details and show them in a dialog. The head-icon popup
 * offers camera capture into a MediaStore entry, or a gallery pick followed by a square crop, and
 * each path ends in a SetHeadIcon upload. onResume copies any values the edit screens left in
 * SelfInfo into the labels and then clears SelfInfo.
 */
package com.mitador.haimacar.profile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.profile.task.GetInvitationCodeDetail;
import com.mitador.haimacar.profile.task.SelfProfile;
import com.mitador.haimacar.profile.task.SetHeadIcon;
import com.mitador.haimacar.profile.util.SelfInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfProfileActivity extends Activity implements
        OnClickListener, ResponseUiHandler {

    private ImageView head_icon;
    private TextView tv_userNikeName, tv_userTel;
    private TextView tv_inviteCode;
    /**
     * Request code for camera capture, told apart in onActivityResult from the Crop library's pick
     * and crop codes.
     */
    private static final int REQUEST_CAPTURE =2;
    /**
     * Set by openCamera before the camera starts, and read back when the REQUEST_CAPTURE result
     * arrives.
     */
    private Uri captureUri;

    @Override
    public void handleResponse(String token, int code, Object result) {

        // Each reply is routed by comparing its token with the class name of the task that
        // produced it.
        if (token.equalsIgnoreCase(SelfProfile.class.getName())) {

            if (code == ResponseCode.OK) {
                setInitData((String) result);
            } else {
                ToastUtils.show(this, (String) result);
            }

        } else if (token.equalsIgnoreCase(SetHeadIcon.class.getName())) {

            if (code == ResponseCode.OK) {
                // After a successful upload, the image URL is read from SelfInfo, not from result.
                ImageLoader.getInstance()
                        .displayImage(SelfInfo.getHeadIcon(), head_icon);
                ToastUtils.show(this, "头像上传成功");
            } else {
                ToastUtils.show(this, (String) result);
            }

        } else if (token.equalsIgnoreCase(GetInvitationCodeDetail.class.getName())){
            if (code == ResponseCode.OK){
                try {
                    // For invitation details, result is expected to be a JSON array string. A
                    // JSONException is only printed.
                    showDialog((String)result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                ToastUtils.show(this,(String) result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfprofile);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_headIcon).setOnClickListener(this);
        findViewById(R.id.ll_userNikeName).setOnClickListener(this);
        findViewById(R.id.ll_userTel).setOnClickListener(this);
        findViewById(R.id.ll_userPwd).setOnClickListener(this);
        findViewById(R.id.ll_invitation).setOnClickListener(this);

        head_icon = (ImageView) findViewById(R.id.head_icon);
        tv_userNikeName = (TextView) findViewById(R.id.tv_userNikeName);
        tv_userTel = (TextView) findViewById(R.id.tv_userTel);
        tv_inviteCode = (TextView) findViewById(R.id.tv_inviteCode);

        // The profile is fetched once per creation, not on every resume.
        SelfProfile self = new SelfProfile(this);
        self.DoAndShowProgress(this);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Only non-empty values overwrite the labels, so returning without an edit keeps the
        // server values set by setInitData.
        if (!TextUtils.isEmpty(SelfInfo.getUserNickname())) {
            tv_userNikeName.setText(SelfInfo.getUserNickname());
        }

        if (!TextUtils.isEmpty(SelfInfo.getTel())) {
            tv_userTel.setText(SelfInfo.getTel());
        }

        // SelfInfo is cleared after use, so an edit is applied once and not again on later
        // resumes.
        SelfInfo.clean();

    }

    private void setInitData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            String image = JsonUtils.getStringIfHas(jsonObject, "headIcon");
            // An empty or missing headIcon falls back to the bundled default picture.
            if (TextUtils.isEmpty(image)) {
                head_icon.setImageResource(R.drawable.nopic_male);
            } else {
                ImageLoader.getInstance().displayImage(image,
                        head_icon);
            }

            tv_userNikeName.setText(JsonUtils.getStringIfHas(jsonObject,
                    "nickName"));
            tv_userTel.setText(JsonUtils.getStringIfHas(jsonObject,
                    "mobileNumber"));

            String referralCode = JsonUtils.getStringIfHas(jsonObject, "referralCode");

            // The literal text "null" is treated like an absent code, and the label is left as it
            // was.
            if (!TextUtils.isEmpty(referralCode) && !referralCode.equals("null")){
                tv_inviteCode.setText(referralCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_invitation:

                GetInvitationCodeDetail getDetail = new GetInvitationCodeDetail(this);
                getDetail.DoAndShowProgress(this);

                break;

            case R.id.ll_headIcon:
                new HeadIconPopupWindows(this, head_icon);// 点击按钮弹出PopupWindows
                break;
            case R.id.ll_userNikeName:
                Intent intent1 = new Intent(this, EditNicknameActivity.class);
                // The label's current text is passed as the "nickname" extra, which
                // EditNicknameActivity puts into its input field.
                intent1.putExtra("nickname", tv_userNikeName.getText()
                        .toString());
                startActivity(intent1);

                break;
            case R.id.ll_userTel:

                Intent intent2 = new Intent(this, EditUserTelActivity.class);

                startActivity(intent2);

                break;
            case R.id.ll_userPwd:

                Intent intent3 = new Intent(this, ModifyPasswordActivity.class);

                startActivity(intent3);

                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick leads to cropping only when it returns RESULT_OK. Every crop result goes
        // to handleCrop. A camera capture is uploaded straight from captureUri without cropping.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }else if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK){

            Uri uri = captureUri;
            SetHeadIcon set = new SetHeadIcon(this, uri);
            // Do is used here instead of DoAndShowProgress, so a toast stands in for the progress
            // display. The reply arrives in the SetHeadIcon branch of handleResponse.
            set.Do();
            ToastUtils.show(this, "头像上传中...");

        }

    }

    /**
     * Inserts a MediaStore image row (a JPEG display name built from the current milliseconds plus
     * "_haima") and passes its URI as EXTRA_OUTPUT, so the camera writes the photo there. If the
     * insert throws, the error is only logged and the intent is still sent with whatever
     * captureUri already held.
     */
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "_haima");
        values.put(MediaStore.Images.Media.DESCRIPTION, "haima");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            captureUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e("tag", "openCamera_Exception=" + e.toString());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void pick() {
        Crop.pickImage(this);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the app's private files directory,
        // replacing the previous one.
        Uri outputUri = Uri.fromFile(getFileStreamPath("cropped"));
        new Crop(source).output(outputUri).asSquare().start(this);

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            SetHeadIcon set = new SetHeadIcon(this, uri);
            set.Do();
            ToastUtils.show(this, "头像上传中...");

        } else if (resultCode == Crop.RESULT_ERROR) {
            // Only RESULT_ERROR gets a message; a cancelled crop does nothing.
            ToastUtils.show(this, Crop.getError(result).getMessage());
        }
    }

    /**
     * The custom layout is set on the dialog's window after show(), so it replaces the default
     * AlertDialog content. The list shows one row per element of the JSON array in msg, and the
     * close icon dismisses the dialog.
     */
    private void showDialog(String msg)throws JSONException{

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_invitation_details, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        ListView listview = (ListView) layout.findViewById(R.id.listview);
        ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);
        listview.setDivider(getResources().getDrawable(R.color.translucent));
        listview.setSelector(R.color.translucent);
        List<String> details = new ArrayList<String>();
        JSONArray array_details = new JSONArray(msg);
        // getString turns each array element into text, whatever its JSON type.
        for (int i=0;i<array_details.length();i++){
            details.add(array_details.getString(i));
        }
        listview.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_textview14,details));
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bottom sheet with camera, gallery and cancel buttons. The constructor builds it and shows it
     * at once, so callers only need to create it.
     */
    public class HeadIconPopupWindows extends PopupWindow {

        public HeadIconPopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View
                    .inflate(mContext, R.layout.selfprofile_headicon_popupwindows,
                            null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Setting a non-null background drawable, together with focusable and
            // outside-touchable, lets touches outside the popup and the back key dismiss it on
            // older Android versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // parent only supplies the window to attach to; the popup fills that window and is
            // laid out from the bottom.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button btn_camera = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button btn_photo = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button btn_cancel = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            btn_camera.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The camera starts first and the popup is dismissed afterwards. The gallery
                    // button follows the same order.
                    openCamera();

                    HeadIconPopupWindows.this.dismiss();
                }
            });
            btn_photo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pick();
                    HeadIconPopupWindows.this.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    HeadIconPopupWindows.this.dismiss();
                }
            });

        }

    }

}
