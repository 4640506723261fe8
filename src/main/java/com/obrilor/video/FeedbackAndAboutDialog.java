/*
 * Builds and shows two modal dialogs: an about box whose update button sends a version check, and
 * a feedback form that posts the user's category, description and contact details. Both hand their
 * request to NetWorkTask after starting a waiting dialog, and only when Utils reports a network;
 * otherwise a no-network notice is shown. Only the feedback dialog is kept in a field, so
 * hideFeedbackDialog can dismiss the most recently shown feedback form, while the about dialog
 * cannot be closed from here. Any exception while building a dialog is printed and that dialog is
 * not shown.
 */
package com.obrilor.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilor.video.domain.FeedbackInfo;
import com.obrilor.video.domain.Upgrade;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.util.Utils;

public class FeedbackAndAboutDialog {
	/**
	 * Replaced on each showFeedbackDialog call; null until the first call, in which case
	 * hideFeedbackDialog does nothing.
	 */
	private Dialog feedbackDialog = null;
	
	public void hideFeedbackDialog(){
		if(null!=feedbackDialog){
			feedbackDialog.dismiss();
		}
	}
	
	/*显示关于窗口*/
	public void showAboutDialog(final Context context, final Upgrade mUpdate){
		try{
			Dialog referenceDialog = new Dialog(context,R.style.media_dialog);
			referenceDialog.setCanceledOnTouchOutside(true);
			referenceDialog.setContentView(R.layout.reference_view);
			View updateButton = referenceDialog.findViewById(R.id.btn_update);
			updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//判断网络是否有网络
					if (Utils.isCheckNetAvailable(BaseActivity.mBaseActivity)) {
						String version = Utils.getAppVersionName(BaseActivity.mBaseActivity);
						// When the version name cannot be read the click does nothing at all, with
						// no dialog or message.
						if(!Utils.UNKNOWN_VERSION.equals(version)){
							Utils.startWaitingDialog(context);
							StringBuilder sb = new StringBuilder();
							// Query string carries uid from the device MAC address, v as the app
							// version, an empty id, client fixed to apad and os_ver from Utils;
							// the mUpdate object is passed along with it to the task.
							sb.append("http://update.example/update/check_android.php?uid=") .append(Utils.getLocalMacAddress(context))
							.append("&v=").append(version).append("&id=")
							.append("&client=").append("apad").append("&os_ver=").append(Utils.getOSVersion(context));
							
							new NetWorkTask().execute(context,
									Utils.START_APP_TAG_LOGINCONFIGURATION,
									sb.toString(),mUpdate);
							
						}
					}else {
						//无网络时提示
						Utils.showDialog(null, "确定", null,
								"没有网络，请检查您的网络后再试！", false);
					}
					
				}
			});
			TextView aboutText = (TextView)referenceDialog.findViewById(R.id.tv_about);
			aboutText.getPaint().setFakeBoldText(true);//设置字体加粗
			
			TextView versionText = (TextView)referenceDialog.findViewById(R.id.tv_one);
			versionText.setText("星光Android平板电脑客户端V" + Utils.getAppVersionName(context));
			versionText.getPaint().setFakeBoldText(true);//设置字体加粗
			// Same btn_update view as updateButton, cast to TextView only to bold its label.
			TextView updateVersion = (TextView)referenceDialog.findViewById(R.id.btn_update);
			updateVersion.getPaint().setFakeBoldText(true);//设置字体加粗
			
			referenceDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*显示反馈窗口*/
	public void showFeedbackDialog(final Context context){
		try{
			// Overwrites any earlier feedback dialog reference without dismissing that dialog.
			feedbackDialog = new Dialog(context,R.style.media_dialog);
			
			feedbackDialog.setCanceledOnTouchOutside(true);
			feedbackDialog.setContentView(R.layout.feedback_view);
			
			// Collects the selected type and the text fields; lives as long as the listener that
			// captures it.
			final FeedbackInfo fInfo = new FeedbackInfo();
			
			final RadioGroup rgFirst = (RadioGroup)feedbackDialog.findViewById(R.id.rg_first);
			final RadioGroup rgSecond = (RadioGroup)feedbackDialog.findViewById(R.id.rg_second);
			
			final RadioButton askFeedbackButton = (RadioButton)feedbackDialog.findViewById(R.id.rb_askfeedback);
			final RadioButton suggestButton = (RadioButton)feedbackDialog.findViewById(R.id.rb_suggest);
			final RadioButton requestButton = (RadioButton)feedbackDialog.findViewById(R.id.rb_request);
			final RadioButton useQuestionButton = (RadioButton)feedbackDialog.findViewById(R.id.rb_usequestion);
			final RadioButton othersButton = (RadioButton)feedbackDialog.findViewById(R.id.rb_others);
			
			final EditText askDescription = (EditText)feedbackDialog.findViewById(R.id.et_askdescription);
			final EditText email = (EditText)feedbackDialog.findViewById(R.id.et_email);
			final EditText qq = (EditText)feedbackDialog.findViewById(R.id.et_qq);
			final EditText phone = (EditText)feedbackDialog.findViewById(R.id.et_phone);
			
			final Button submitButton = (Button)feedbackDialog.findViewById(R.id.btn_submit);
			
			// One listener for the five type buttons and submit. The types sit in two RadioGroups,
			// so choosing a button in one group clears the other to keep a single selection across
			// both; each choice stores its code, 1 to 3 for the first group and 4 to 5 for the
			// second. For example, tapping rb_others clears rgFirst and sets type 5.
			OnClickListener l = new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.rb_askfeedback:
						rgSecond.clearCheck();
						fInfo.setType("1");
						break;
					case R.id.rb_suggest:
						rgSecond.clearCheck();
						fInfo.setType("2");
						break;
					case R.id.rb_request:
						rgSecond.clearCheck();
						fInfo.setType("3");
						break;
					case R.id.rb_usequestion:
						rgFirst.clearCheck();
						fInfo.setType("4");
						break;
					case R.id.rb_others:
						rgFirst.clearCheck();
						fInfo.setType("5");
						break;
					case R.id.btn_submit:
						// Values are read at submit time, so empty fields are sent as empty
						// strings; no validation happens here.
						String problemDescriptionString = askDescription.getText().toString();
						String mailString = email.getText().toString();
						String qqString = qq.getText().toString();
						String phoneString = phone.getText().toString();
						fInfo.setAskDescription(problemDescriptionString);
						fInfo.setEmail(mailString);
						fInfo.setQq(qqString);
						fInfo.setPhone(phoneString);
						// The network check uses BaseActivity.mBaseActivity rather than the
						// context argument; the task arguments after the URL are client, type,
						// description, email, QQ, phone and app version, in that order.
						if (Utils.isCheckNetAvailable(BaseActivity.mBaseActivity)) {
							Utils.startWaitingDialog(context);
							//提交意见反馈
							new NetWorkTask().execute(context,
									Utils.FEEDBACK_UPLOAD_INFOMATION,
									"http://api.example/api/zeus_feedback/","apad",fInfo.getType(),fInfo.getAskDescription(),fInfo.getEmail(),fInfo.getQq(),fInfo.getPhone(),Utils.getAppVersionName(context));
						} else {
							//无网络时提示
							Utils.showDialog(null, "确定", null,
									"没有网络，请检查您的网络后再试！", false);
						}
						break;
					default:
						break;
					}
				}
			};
			
			// Checking the first button and setting type 1 makes the stored type match the visible
			// default, so a submit with no tap sends type 1.
			askFeedbackButton.setChecked(true);
			fInfo.setType("1");
			askFeedbackButton.setOnClickListener(l);
			suggestButton.setOnClickListener(l);
			requestButton.setOnClickListener(l);
			useQuestionButton.setOnClickListener(l);
			othersButton.setOnClickListener(l);
			submitButton.setOnClickListener(l);
			
			TextView fk = (TextView)feedbackDialog.findViewById(R.id.tv_fk);
			fk.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView xzlx = (TextView)feedbackDialog.findViewById(R.id.tv_xzlx);
			xzlx.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView wtms = (TextView)feedbackDialog.findViewById(R.id.tv_wtms);
			wtms.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView lxfs = (TextView)feedbackDialog.findViewById(R.id.tv_lxfs);
			lxfs.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView gift = (TextView)feedbackDialog.findViewById(R.id.tv_gift);
			gift.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView emailText = (TextView)feedbackDialog.findViewById(R.id.tv_email);
			emailText.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView qqText = (TextView)feedbackDialog.findViewById(R.id.tv_qq);
			qqText.getPaint().setFakeBoldText(true);//设置字体加粗
			TextView phoneText = (TextView)feedbackDialog.findViewById(R.id.tv_phone);
			phoneText.getPaint().setFakeBoldText(true);//设置字体加粗
			askFeedbackButton.getPaint().setFakeBoldText(true);//设置字体加粗
			suggestButton.getPaint().setFakeBoldText(true);//设置字体加粗
			requestButton.getPaint().setFakeBoldText(true);//设置字体加粗
			useQuestionButton.getPaint().setFakeBoldText(true);//设置字体加粗
			othersButton.getPaint().setFakeBoldText(true);//设置字体加粗
			submitButton.getPaint().setFakeBoldText(true);//设置字体加粗
			
			feedbackDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
