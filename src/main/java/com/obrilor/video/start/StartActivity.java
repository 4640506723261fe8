/*
 * Runs the launch screen. On create it records boot data and the app start time, may warn about a
 * mobile connection, and uploads a pending crash log. On resume it either offers offline access or
 * asks the server whether an upgrade exists. The server reply reaches bindData, which either
 * schedules closeWindow to move on or posts a suggest or force dialog to handler. Accepting an
 * upgrade opens a progress dialog and starts updateRunnable on a new thread; that thread streams
 * the package and reports through updateHandler, which checks the MD5 and launches the installer,
 * while url, updateFile, mUpdate, isDownloading and isBack are shared by the UI thread, the
 * dialogs and the download thread.
 */
package com.obrilor.video.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.IBindData;
import com.obrilor.video.R;
import com.obrilor.video.domain.Upgrade;
import com.obrilor.video.featured.FeaturedActivity;
import com.obrilor.video.http.NetWorkTask;
import com.obrilor.video.report.BootTrackUploadReporter;
import com.obrilor.video.report.UploadLogService;
import com.obrilor.video.util.ActivityHolder;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.SIDConstant;
import com.obrilor.video.util.SearchKeytHolder;
import com.obrilor.video.util.Utils;
import com.obrilor.video.util.boottrack.TrackRecord;
import com.obrilor.video.widgets.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class StartActivity extends BaseActivity implements IBindData {
	
	private static final String TAG = "StartActivity";
	/**
	 * Message codes for handler. The DOWNLOAD_* values below go to updateHandler, a separate
	 * handler, so reusing 1 and 2 across the two causes no clash.
	 */
	private static final int SEND_MESSAGE_AND_CLOSE_WINDOW = 1;
	/** 判断是来自哪里像updateHandler发送的消息 */
	private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_OK = 2;
	private static final int MSG_ID_CLOSE = 0x02;
	protected static final int REPORTED_CRASH_INFO = 0x06;
	/**
	 * Filled in by NetWorkTask during checkUpgrade. Its flag (prompt, force or none), url, version
	 * and md5 drive every later upgrade step.
	 */
	protected Upgrade mUpdate;
	/**
	 * Used only in log lines. The download reads the lowercase url field that tartUpdata sets.
	 */
	private String Url;
    private final int DX_DIALOG_SUGGEST_UPDATE = 0x04;
	private final int DX_DIALOG_FORCE_UPDATE = 0x05;
	private String updateInfo;
	private Intent mIntent;
	/**
	 * Set once an upgrade request is sent so that onResume does not repeat it. It is cleared
	 * whenever no network is found, so the next resume tries again.
	 */
	private boolean isUpgrade = false;
	/**
	 * When true, closeWindow finishes every activity instead of moving on. It is set by back
	 * presses on the network dialogs and by the download-failure dialog.
	 */
	private boolean isBack = false;
	private long startTime = 0;
	private CustomDialog.Builder aler;
	private CustomDialog checkNetDialog;
	private CustomDialog mErrorDialog;
	
    private File updateDir = null;
	private File updateFile = null;
	private CustomDialog mCustomDialog = null;

	private final BootTrackUploadReporter mBootReporter = BootTrackUploadReporter
			.getInstance();

	/**
	 * Main-thread handler that owns navigation and the upgrade dialogs. Other code posts codes
	 * here instead of acting directly, and delayed posts keep the launch screen visible for a
	 * moment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MESSAGE_AND_CLOSE_WINDOW:
				closeWindow();
				break;
			case MSG_ID_CLOSE:
				finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			case REPORTED_CRASH_INFO:
				Intent intentService = new Intent(StartActivity.this,UploadLogService.class);
				// The code 6 reaches UploadLogService through the intent's flags field, not as an
				// extra.
				intentService.setFlags(REPORTED_CRASH_INFO);
				StartActivity.this.startService(intentService);
				break;
			case DX_DIALOG_SUGGEST_UPDATE:
				// 先把对话框置空
				mCustomDialog = null;
				// 新建对话框
				CustomDialog.Builder builder = new CustomDialog.Builder(StartActivity.this);
				builder.setTitle("提示")
						.setMessage("检测到新版本" + updateInfo +"，建议立即更新！")
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di,int which) {
										if (mCustomDialog != null) {
									         mCustomDialog.dismiss();
								         }
										showDownFileDialog(mUpdate); 
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di,int which) {
										dissMissMCustomDialog();
										// Declining the suggested upgrade just continues to the
										// next screen.
										handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
									}
								});
				if (mCustomDialog == null) {
					mCustomDialog = builder.create();
				}
				if (mCustomDialog != null) {
					mCustomDialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
								dissMissMCustomDialog();
								handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
							}
							// Returning false lets the dialog's own back handling run after the
							// close message is queued.
							return false;
						}});
					if(!mCustomDialog.isShowing()){
						mCustomDialog.show();
					}
				}
				break;
			/**启动 强制更新对话框 */	
			case DX_DIALOG_FORCE_UPDATE:
				// 先把对话框置空
				mCustomDialog = null;
				// 新建对话框
				CustomDialog.Builder builder1 = new CustomDialog.Builder(StartActivity.this);
				// This dialog has no negative button. The only ways out are updating, or back,
				// which quits the app.
				builder1.setTitle("提示")
						.setMessage("检测到新版本" + updateInfo +"，需要更新后才能继续使用!")
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int which) {
										if (mCustomDialog != null) {
									         mCustomDialog.dismiss();
								        }
										showDownFileDialog(mUpdate);
									}
								});
				if (mCustomDialog == null) {
					mCustomDialog = builder1.create();
				}
				if (mCustomDialog != null) {
					// 注意下面是对话框设置的对键监听，此时的 back 作用就是退出
					mCustomDialog.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface di,int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
								if (mCustomDialog != null) {
									mCustomDialog.dismiss();
								}
								LogUtil.i(TAG, "--程序退出上报------");
								// Usage time in milliseconds since the start time recorded in
								// onCreate. For example, a start at 10000 and a press at 70000
								// report usetm=60000.
								long stopTime = System.currentTimeMillis() - Utils.mAPPstatTime;
								
								// deviceInfo：设备的机型信息： device_系统版本_机器型号
								String deviceInfo = Utils.getDeviceType(StartActivity.this) + "_"+ Utils.getOSVersion(StartActivity.this) 
															  + "_"+ Utils.getDeviceModel();
								// Exit report; tn is always -1 on this path.
								String mExitReportedUrl = Utils.REPORTED_URL + "exit?dev="
										+ deviceInfo
										+ "&mac="
										+ Utils.getLocalMacAddress(StartActivity.this)
										+ "&ver="
										+ Utils.getAppVersionName(StartActivity.this
												)
										+ "&nt="
										+ Utils.reportNetType(StartActivity.this)
										+ "&usetm=" + stopTime + "&tn=" + "-1"
										+ "&sid="
										+ SIDConstant.getSID(StartActivity.this);

								new NetWorkTask().execute(StartActivity.this, Utils.REPORTED_MESSAGE_TAG, null, mExitReportedUrl);
								di.dismiss();
								if (mSearchBox != null) {
								   mSearchBox.setText("");
								}
								msearchText = "";
								// The exit broadcast lets listening components shut down, then
								// every tracked activity is finished.
								Intent i = new Intent("con.obrilor.video.apad.exit");
								sendBroadcast(i);
								SearchKeytHolder.getInstance().removeSearchKeyList();// 在搜索的时候用到。
								ActivityHolder.getInstance().finishAllActivity();
								// 注销的是否性用户进入
								Utils.isLogined = true; 
							}
							return false;
						}
					});
					if(!mCustomDialog.isShowing()){
						mCustomDialog.show();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler updateHandler = new Handler() {
    		// True only when the file and the expected hash both exist and the file's MD5 matches
    		// the URL-decoded expected value, compared case-insensitively. A missing md5 from the
    		// server therefore counts as a failure.
    		private boolean checkFileMD5() {
    			boolean codeVerify = false;
    			if (updateFile != null && mUpdate != null) {
    				String newMd5 = Utils.checkFilemd5(updateFile.toString());
    				String md5 = mUpdate.getMd5();
    				if (md5 != null) {
    					md5 = URLDecoder.decode(md5);
    				}
    				if (md5 != null && newMd5 != null && newMd5.toLowerCase().equals(md5.toLowerCase())) {
    					codeVerify = true;
    				}
    			}
    			return codeVerify;
    		}
    		public void handleMessage(Message msg) {
                switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                	// 对下载的文件进行 MD5 的校验
                	if (checkFileMD5()) {
                		if (prDialog != null) {
							prDialog.dismiss();
						}
						Uri uri = Uri.fromFile(updateFile);
						Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
						intentUpdate.setDataAndType(uri, "application/vnd.android.package-archive");
						// The installer opens in its own task, then all app activities are
						// finished.
						intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentUpdate);
						ActivityHolder.getInstance().finishAllActivity();
						// 注销的是否性用户进入
						Utils.isLogined = true; 
						if(!StartActivity.this.isFinishing()){
							StartActivity.this.finish();
						}
                	} else {
                		sendEmptyMessage(DOWNLOAD_FAIL);
                	}
                    break;
                case DOWNLOAD_FAIL:
                	if (prDialog != null) {
                		prDialog.dismiss();
					}
                	// 下载失败的话弹出下载失败的对话框
        			final CustomDialog.Builder notify = new CustomDialog.Builder(StartActivity.this);
        			if (notify != null) {
        				notify.setTitle("提示");
        				notify.setPositiveButton("确定", new OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Marks the exit as a back-out so that closeWindow finishes every
								// activity instead of opening the next screen.
								isBack = true;
								updataDialog.dismiss();
								mBootReporter.uploadRecord(false);
								handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
								updataDialog = null;
							}
						});
        				notify.setMessage("下载失败了！");
        			}
        			// An existing dialog is reused, so repeated failure messages show a single
        			// dialog.
        			if (updataDialog == null) {
        				updataDialog = notify.create();
					}
        			if (updataDialog != null) {
        				if (!updataDialog.isShowing()) {
        					try {
        						updataDialog.show();
							} catch (Exception e) {
								// If show throws, the reference is dropped so the next failure
								// builds a fresh dialog.
								updataDialog = null;
								e.printStackTrace();
							}
						}
					}
                    break;
                case DOWNLOAD_OK:
                	if (checkFileMD5()) {
	                	Uri uri = Uri.fromFile(updateFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						startActivity(intent);
                	}
					break;
                }
            }
    };
	/** 更新的提示框 */
	CustomDialog updataDialog=null;
	/** 下载的进度框 */
	private ProgressDialog prDialog;
    /**
     * Content length from the response. A value of -1 or 0 means progress is never updated.
     */
    private int updateTotalSize = 0;
    /**
     * Cleared by the cancel button and the back key during a prompt download. downloadUpdateFile
     * sets it true again when it starts.
     */
    private boolean isDownloading = true;
    
	Message message = null;  // 当下载失败的时候使用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate() ----------");
		// Requested before super.onCreate, because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		hideLayoutTitlebar();
        hideLayoutButtons();
        hideTitlebarShadow();
        ActivityHolder.getInstance().addActivity(this);
        
        // Only the first tracked activity, i.e. a fresh launch, resets the start time used in exit
        // reports. A StartActivity opened over other screens keeps the old value.
        if(ActivityHolder.getInstance().getActivityNumber()<2){
        	LogUtil.i(TAG, "onCreate() ----- 系统开始启动时间-----");
        	//开机时间
    		Utils.mAPPstatTime=Utils.getcurrentTimeMillis();
        }
        Utils.initCacheFile(this);
        Utils.isLogined = true;//设置是否为注销的用户进入，true为非注销用户进入，false为注销用户进入
        bootStrapStart();
        int netType = Utils.reportNetType(StartActivity.this);
        // Network type 2 shows the mobile-data warning. onResume skips the upgrade check for this
        // type, so the check runs only after the warning is accepted or the settings screen
        // returns.
        if (netType == 2) {
        	showWlanTipDialog();
		}
        // 网络可用且上次有崩溃记录时上报日志
		if (Utils.isCheckNetAvailable(this)) {
			SharedPreferences sp = this.getSharedPreferences("reported_error",
					Context.MODE_PRIVATE);
			boolean isCrash = sp.getBoolean("error", false);
			if (isCrash) {
				// Removing first leaves at most one crash-upload message pending.
				handler.removeMessages(REPORTED_CRASH_INFO);
				handler.sendEmptyMessage(REPORTED_CRASH_INFO);
			}
		}
	}

	private void bootStrapStart() {
		int fromFlag = 0;
		mIntent = getIntent();
		if (mIntent != null) {
			LogUtil.i(TAG, " getIntent().getFlags() = " + getIntent().getFlags());
			fromFlag = getIntent().getFlags();
		}
		// The intent's flags serve as the boot type. Launches of type NATIVE_PLAYER are not
		// recorded.
		if(fromFlag != TrackRecord.BootType.NATIVE_PLAYER) {
			mBootReporter.gatherRecord(this, fromFlag);
		}
	}

	@Override
	protected View setCenterView() {
		View view = null;
		try {
			view = mLayoutInflater.inflate(R.layout.login_activity, null);
		} catch (Exception e) {
			e.printStackTrace();
			// A layout that cannot be inflated ends the whole process instead of showing an empty
			// screen.
			System.exit(0);
		}
		return view;
	}

	@Override
	protected View getIndexView() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menus are accepted but hold no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "onTouchEvent(MotionEvent event)");
		// Touches are consumed, so they have no effect on this screen.
		return true;
	}

	@Override
	protected void onPause() {
		LogUtil.i(TAG, "onPause() ----------");
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		LogUtil.i(TAG, "onPostResume() ----------");
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		LogUtil.i(TAG, "onRestart() ----------");
		super.onRestart();
	}
    
	@Override
	protected void onResume() {
		LogUtil.i(TAG, "onResume()----------");
		super.onResume();
		// Offline: show the offline dialog and clear isUpgrade so a later resume with a network
		// checks again.
		if (!Utils.isAvailable(this)) {
			// 当网络不可用的时候就弹出对话框
			// 跳本地文件夹中的文件
			startErrorsDialog("网络不可用，请检查网络连接或访问本地文件", startTime);
			isUpgrade = false; // 当网络不正常的时候，都是跳本地文件
		} else if ((Utils.reportNetType(this) != 2) && !isUpgrade) {
			// 当是 wifi 的时候，会进行升级的检查，否则默认不升级
			checkUpgrade();
		}
	}

	@Override
	protected void onStart() {
		LogUtil.i(TAG, "onStart() ----------");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop() ----------");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy() ----------");
		super.onDestroy();
		// Only MSG_ID_CLOSE is removed. Other queued codes, such as a delayed close, can still run
		// after destruction.
		handler.removeMessages(MSG_ID_CLOSE);
	}
	
	private void closeWindow() {
		Log.v(TAG, "closeWindow()");
		String actName = "";
		Activity mActivity = null;
		Intent mIntent = null;
		// Moving on: return to the last tracked activity, unless it is this screen or none exists,
		// in which case FeaturedActivity opens with startTime.
		if (!isBack) {
			mActivity = ActivityHolder.getInstance().getLastActivity();
			if (mActivity != null) {
				actName = mActivity.getClass().getName();
			}
			if (mActivity != null) {
				if (!actName.equals(StartActivity.class.getName())) {
					mIntent = new Intent(this, mActivity.getClass());
				} else {
					mIntent = new Intent(this, FeaturedActivity.class);
					mIntent.putExtra("startTime", startTime);
				}
			} else {
				mIntent = new Intent(this, FeaturedActivity.class);
				mIntent.putExtra("startTime", startTime);
			}
			startActivity(mIntent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		} else {
			finish();
			ActivityHolder.getInstance().finishAllActivity();
		}
	}

	@Override
	public void bindData(int event, Object data) {
		// Results that arrive after the screen has begun finishing are dropped.
		if (!StartActivity.this.isFinishing()) {
			if (event == Utils.START_APP_TAG_LOGINCONFIGURATION) {
				// data must be a Boolean success flag; any other type makes this cast throw.
				if ((Boolean) data) {
					if (mUpdate != null) {
						// Example: flag prompt with version 2.1 stores the url and version and
						// posts the suggest dialog. An unknown flag, a null mUpdate or a failed
						// request all continue to the next screen after one second.
						if ("prompt".equals(mUpdate.getFlag())) {
							Url = mUpdate.getUrl();
							updateInfo = mUpdate.getVersion();
							LogUtil.e(TAG, "有更新，但非强制更新" + Url);
							handler.sendEmptyMessage(DX_DIALOG_SUGGEST_UPDATE);
						} else if ("force".equals(mUpdate.getFlag())) {
							Url = mUpdate.getUrl();
							updateInfo = mUpdate.getVersion();
							LogUtil.e(TAG, "有更新，强制更新" + Url);
							handler.sendEmptyMessage(DX_DIALOG_FORCE_UPDATE);
						} else if ("none".equals(mUpdate.getFlag())) {
							LogUtil.e(TAG, "不用更新none" + Url);
							handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW, 1000);
						} else {
							LogUtil.e(TAG, "不用更新其他情况" + Url);
							handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW, 1000);
						}
					} else {
						LogUtil.e(TAG, "不用更新" + Url);
						handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW, 1000);
					}
				} else {
					LogUtil.e(TAG, "不用更新" + Url);
					handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW, 1000);
				}
			} else if (event == Utils.APP_START_REPORTED_MESSAGE_TAG) {
				if ((Boolean) data) {
					LogUtil.i(TAG, "启动上报成功了");
				} else {
					LogUtil.i(TAG, "启动上报失败了");
				}
			}
		}
	}
	
	/** 网络有异常给出的提示 */
	public void startErrorsDialog(String dialogMessage, long startTime) {
		// The builder and dialog are reused while they are non-null, so a second call while one is
		// open keeps the first dialog and message. The buttons clear both so that the next call
		// rebuilds them.
		try {
			if(aler==null) {
				aler = new CustomDialog.Builder(mBaseActivity);
			}
			if (aler != null) {
				aler.setTitle("提示");
				aler.setPositiveButton("设置网络", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mErrorDialog != null) {
							mErrorDialog.dismiss();
							mErrorDialog = null;
							aler = null;
						}
						Intent settingIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(settingIntent);
					}
				});
				aler.setNegativeButton("访问本地", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mErrorDialog.dismiss();
						mErrorDialog = null;
						aler = null;
						// Opens the offline activity, then closes this screen after a second. Any
						// close already queued is removed first, so only one runs.
						startDownloadActivity(startTime);
						// 当网络不可用的时候，直接启动到下载列表中
						handler.removeMessages(SEND_MESSAGE_AND_CLOSE_WINDOW);
						handler.sendEmptyMessageDelayed(SEND_MESSAGE_AND_CLOSE_WINDOW, 1000);
					}
				});
				if (dialogMessage != null) {
					aler.setMessage(dialogMessage);
				}
			}
			if (mErrorDialog == null) {
				mErrorDialog = aler.create();
			}
			if (mErrorDialog != null) {
				mErrorDialog.setCanceledOnTouchOutside(false);
				// Not cancelable: the dialog closes only through its buttons or the back-key
				// handler below.
				mErrorDialog.setCancelable(false);
				mErrorDialog.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// isBack guards against repeated back events, so the close message and
							// boot upload happen once. Returning true stops the default back
							// handling.
							if (!isBack) {
								isBack = true;
								handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
								mBootReporter.uploadRecord(true);
							}
						}
						return true;
					}
				});
				if(!mErrorDialog.isShowing()){
					try {
						mErrorDialog.show();
					}catch (Exception e) {
						aler = null;
						mErrorDialog = null;
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showWlanTipDialog(){
		// Builds a new builder on every call. This dialog and the error dialog share the aler
		// field.
		aler = new CustomDialog.Builder(StartActivity.this);
		if (aler != null) {
			aler.setTitle("提示");
			aler.setPositiveButton("设置网络", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (checkNetDialog != null) {
						checkNetDialog.dismiss();
						checkNetDialog = null;
						aler = null;
					}
					Intent settingIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Request code 0 returns through onActivityResult, which runs checkUpgrade.
					startActivityForResult(settingIntent, 0);
				}
			});
			aler.setNegativeButton("确定", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (checkNetDialog != null) {
						checkNetDialog.dismiss();
					}
					checkNetDialog = null;
					aler = null;
					// On a mobile connection, accepting the warning is what starts the upgrade
					// check.
					checkUpgrade();
				}
			});
			aler.setMessage("您正在使用3g网络，产生的流量费用请咨询网络提供商，风行不收取任何费用");
		}
		if (checkNetDialog == null) {
			checkNetDialog = aler.create();	
		}
		if (checkNetDialog != null) {
			checkNetDialog.setCanceledOnTouchOutside(false);
			checkNetDialog.setCancelable(false);
			checkNetDialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						isBack = true;
						handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
						mBootReporter.uploadRecord(false);
					}
					return true;
				}
			});
			if(!checkNetDialog.isShowing()){
				try {
					checkNetDialog.show();
				}catch (Exception e) {
					aler = null;
					checkNetDialog = null;
					e.printStackTrace();
				}
			}
		}
	}

	private void checkUpgrade() {
		// Without a usable network nothing is sent. An unknown client version also skips the check
		// and leaves isUpgrade as it was.
		if (Utils.isCheckNetAvailable(this)) {
			String clientVersion = Utils.getAppVersionName(this);
			if (Utils.UNKNOWN_VERSION.equals(clientVersion)) {
				return;
			} else {
				mUpdate = new Upgrade();
				// Set before the request so that resumes while it is in flight do not send
				// another.
				isUpgrade = true;
				String url = "http://update.example/update/check_android.php?uid="
						+ Utils.getLocalMacAddress(this)
						+ "&v="
						+ clientVersion
						+ "&id" + "=&client=apad&os_ver="
						+ Utils.getOSVersion(this);
				// NetWorkTask fills mUpdate and reports back through bindData with
				// START_APP_TAG_LOGINCONFIGURATION.
				new NetWorkTask().execute(this, Utils.START_APP_TAG_LOGINCONFIGURATION, url, mUpdate);
			}
		} else {
			isUpgrade = false; // 当检测不到升级的网络的时候，也要把这个标志置为 false，这样在 resume 的时候就 ok；
		}
	}
	
	/**
	 * 从升级地址中取得安装包的文件名
	 * */
	private String getUrlName() {
        // Reads the url field, so tartUpdata must set it first. Example: for a path ending in
        // /get?id=1&pkg.apk the last segment is get, which lacks .apk, so the text after the last
        // & gives pkg.apk. When that rescue does not apply, the empty or non-.apk segment is
        // returned as is.
        String fileName = Uri.parse(url).getLastPathSegment();
        LogUtil.e("fileName = " + fileName);
        if(TextUtils.isEmpty(fileName) || (fileName != null && !fileName.endsWith(".apk"))){
        	if(url.lastIndexOf('&') > -1 && url.endsWith(".apk")){
        		fileName = url.substring(url.lastIndexOf('&')+1);
        	}
         LogUtil.e("DownLoadService = ", fileName);
        }
        return fileName;
	}
	
	private void showDownFileDialog(Upgrade update) {
		prDialog = new ProgressDialog(this,R.style.updata_waiting);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setMessage("正在下载安装包，请稍候...");
		// getFlag must be non-null here. For force, back quits the app with an exit report; for
		// prompt, back or the cancel button stop the download and move on. Any other flag keeps
		// the default dialog behaviour.
		if(update.getFlag().equals("force")){
			prDialog.setCanceledOnTouchOutside(false);
			prDialog.setOnKeyListener(new OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (prDialog != null) {
							prDialog.dismiss();
						}
						LogUtil.i(TAG, "--程序退出上报------");
						long stopTime = System.currentTimeMillis() - Utils.mAPPstatTime;
						// deviceInfo：设备的机型信息： device_系统版本_机器型号
						String deviceInfo = Utils.getDeviceType(StartActivity.this) + "_"+ Utils.getOSVersion(StartActivity.this) 
													  + "_"+ Utils.getDeviceModel();
						String mExitReportedUrl = Utils.REPORTED_URL + "exit?dev="
								+ deviceInfo
								+ "&mac="
								+ Utils.getLocalMacAddress(StartActivity.this)
								+ "&ver="
								+ Utils.getAppVersionName(StartActivity.this
										)
								+ "&nt="
								+ Utils.reportNetType(StartActivity.this)
								+ "&usetm=" + stopTime + "&tn=" + "-1"
								+ "&sid="
								+ SIDConstant.getSID(StartActivity.this);

						new NetWorkTask().execute(StartActivity.this, Utils.REPORTED_MESSAGE_TAG, null, mExitReportedUrl);
						dialog.dismiss();
						if (mSearchBox != null) {
							mSearchBox.setText("");
						}
						msearchText = "";
						Intent i = new Intent("con.obrilor.video.apad.exit");
						sendBroadcast(i);
						SearchKeytHolder.getInstance().removeSearchKeyList();// 在搜索的时候用到。
						ActivityHolder.getInstance().finishAllActivity();
						// 注销的是否性用户进入
						Utils.isLogined = true; 
					}
					return false;
				}});
		} else if (update.getFlag().equals("prompt")) {
			prDialog.setCanceledOnTouchOutside(false);
			prDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Clearing isDownloading makes the download loop discard the remaining
						// bytes and the worker send no result, so neither the installer nor the
						// failure dialog follows.
						isDownloading = false;
						handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
						dissMisPrDialog();
					} else {
						// Any other key, or the back-key release, dismisses the dialog without
						// stopping the download.
						prDialog.dismiss();
					}
					return false;
				}
			});
			prDialog.setButton("取消下载", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isDownloading = false;
					handler.sendEmptyMessage(SEND_MESSAGE_AND_CLOSE_WINDOW);
					//关闭提示框。
					dissMisPrDialog();
					mBootReporter.uploadRecord(false);
				}
			});
		}
		// The dialog is shown before the download starts so that progress updates have a visible
		// target.
		prDialog.show();
		tartUpdata(update);
	}
	
	/**
	 * Runs on the thread started by tartUpdata. Its only output is a message to updateHandler.
	 */
	class updateRunnable implements Runnable {
    	Message message = updateHandler.obtainMessage();
    	@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// tartUpdata must have set updateDir and updateFile before this runs.
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数
				long updateFileSize = downloadUpdateFile(url,updateFile);
				//当updateFileSize>0 && isDownloading 时直接显示下载完成
				if (updateFileSize > 0 && isDownloading) {
					updateHandler.sendMessage(message);
				}
				if(updateFileSize <= 0 && isDownloading){
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// Failures thrown by downloadUpdateFile also land here and post DOWNLOAD_FAIL.
				e.printStackTrace();
				// 下载失败的时候；
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
    };
    
    private void dissMisPrDialog(){
    	if(StartActivity.this instanceof StartActivity){
    		if (prDialog != null) {
    			prDialog.dismiss();
    		}
        }
    }
    
    private void dissMissMCustomDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}
	
	/** 升级的路径 **/
	private String url;
	
	/**
	 * Blocking call made from updateRunnable's thread. It writes the response body over file and
	 * returns the number of bytes written.
	 */
	public long downloadUpdateFile(String url, File file) throws Exception {
		long downloadSize = 0;
		HttpURLConnection httpConnect = null;
		InputStream is = null;
		FileOutputStream fos = null;
		Message message = updateHandler.obtainMessage();
		// Reset on each start so that an earlier cancel does not block a new download.
		isDownloading = true;
		try {
			URL myURL = new URL(url);
			httpConnect = (HttpURLConnection) myURL.openConnection();
			httpConnect.setRequestProperty("User-Agent", "PacificHttpClient");
			// Connecting may take up to 5 s and each read up to 15 s. The content length is -1
			// when the server does not send one.
			httpConnect.setConnectTimeout(5000); // 5s超时时间
			httpConnect.setReadTimeout(15000); // 设置读取的时间
			updateTotalSize = httpConnect.getContentLength(); // 得到下载文件的大小
			if (httpConnect.getResponseCode() == 200) { // 存在 apk 可以下载
				is = httpConnect.getInputStream();
				fos = new FileOutputStream(file, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;
				while ((readsize = is.read(buffer)) > 0) {
					// When cancelled, reading goes on but the bytes are discarded, so the returned
					// size counts only what was written.
					if(isDownloading){
						fos.write(buffer, 0, readsize);
						downloadSize += readsize; // 更新已经下载的文件大小
						if (updateTotalSize > 0) {
							// downloadSize is a long, so the product cannot overflow an int. For
							// example, 2048 of 8192 bytes gives 2048*100/8192 = 25.
							int percent = (int) (downloadSize * 100 / updateTotalSize);
							prDialog.setProgress(percent);
						}
					}
				}
			} else {
				// Any status other than 200 goes to the catch below, like a network error.
				throw new Exception("fail!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败的时候；
			message.what = DOWNLOAD_FAIL;
			// Posts DOWNLOAD_FAIL itself and rethrows, so the caller also sees the failure as an
			// exception.
			updateHandler.sendMessage(message);
			throw new Exception("fail!");
		} finally {
			// Cleanup runs on success and on failure. An exception from close here propagates to
			// the caller.
			if (httpConnect != null) {
				httpConnect.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return downloadSize;
	}
	
	/**
	 * Starts a download after the user accepts an upgrade. It sets url, updateDir and updateFile
	 * before the worker thread reads them.
	 */
	public void tartUpdata(Upgrade update){
		if (update != null) {
			String strUrl = update.getUrl();
			if (strUrl != null) {
				// The server URL arrives URL-encoded. If strUrl is null, the url field keeps its
				// earlier value.
				url = URLDecoder.decode(strUrl);
				if (url == null) {
					return;
				}
			}
			LogUtil.i("url = " + url);
			// checkSDCard 为 true，要判断的是文件夹中的文件是否可用，
			if (Utils.checkSDCard()) {
				// 检查这个 dianxing 文件夹 ，如果 dianxing 文件夹不存在，是否创建，
				if (!Utils.checkFileDirectory()) {
					LogUtil.e("创建dianxing文件夹出现异常");
				} else {
					updateDir = new File(Utils.SAVE_FILE_PATH_DIRECTORY);
					updateFile = new File(updateDir.getPath(),getUrlName());
					LogUtil.e("updateDir = " + updateDir + ", updateFile = " + updateFile);
					// 开始下载；
					new Thread(new updateRunnable()).start();
				}

			} else {// 当 sd 卡不可用时，使用应用程序文件夹
				if (!Utils.checkAppFileDirectory(this)) { // 当 app 文件夹不存時，创建失败
					LogUtil.e("创建文件夹出现异常");
				} else {
					updateDir = new File(Utils.getAppFilesDirByData(this));
					updateFile = new File(updateDir.getPath(),getUrlName());
					LogUtil.e("updateDir = " + updateDir + ", updateFile = " + updateFile);
					new Thread(new updateRunnable()).start();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the wireless settings screen opened from the mobile-network warning.
		// Returning from it runs the upgrade check.
		if (requestCode == 0) {
			checkUpgrade();
		}
	}
}
