/*
 * Shows a daily reminder screen to a logged-in retailer who has not recorded a cooler photo upload
 * today, and lets them capture, watermark and upload one. The static setAlarmDateTime reads the
 * notification time from the saved login model and schedules the next broadcast to AlarmReceiver
 * through AlarmManager. It also tells onCreate whether a reminder is due, and onCreate closes the
 * screen when it is not. The upload button opens the camera with a file in the external cache dir,
 * onActivityResult passes that Uri to beginCrop, and beginCrop starts AsyncTask_CoolerImageSave,
 * which rotates, scales, watermarks and rewrites the image, then posts it as a multipart form. On
 * success the task stores the upload time in shared preferences, which makes setAlarmDateTime
 * treat today as done; the task field and SystemDismiss are shared by the activity, the progress
 * dialog and the task to keep one upload at a time.
 */
package com.melretia.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.CoolerImageSaveModel;
import com.melretia.receiver.AlarmReceiver;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.UriFileUtils;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.CoolerImageSave;
import com.google.gson.Gson;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
	
	private static final String TAG = NotificationActivity.class.getName();
	
	private SharedPreferences mSharedPreferences_Private = null;
	private static final MediaType  MEDIA_TYPE_JPG	= MediaType.parse("image/jpg");
	/**
	 * Camera output location, set in OpenCamera; onActivityResult reads it for request 9164
	 * instead of taking a Uri from the result intent.
	 */
	private Uri fileUri = null;
	private static final String IMAGE_PREFIX 		= "IMG_";
	private static final String IMAGE_EXTENSION 	= ".jpg";
	/**
	 * Set by getUniqueImageName and later sent as the multipart file name, so it holds the name of
	 * the most recently created capture file.
	 */
	private String filename = null;
	/**
	 * Detached marker view; beginCrop only proceeds when this is non-null and its id equals
	 * rlay_coolerimage, so nothing uploads before the button path has set it.
	 */
	private View anchorview_selected = null;
	/**
	 * True when code dismisses the progress dialog itself, so the dismiss listener does not cancel
	 * the task; reset to false at task start so a user dismissal cancels the upload.
	 */
	private boolean SystemDismiss = false;
	/**
	 * The single running upload, or null when none; StartCoolerImageSave refuses to start another
	 * while this is set.
	 */
	private AsyncTask_CoolerImageSave asyncTask_CoolerImageSave = null;
	
	/**
	 * JPEG quality and the 720x1280 bounding box used when resizing the captured image before
	 * upload.
	 */
	private static final class CROP_DETAIL {
		public static final int QUALITY     = 90;
		public static final int MAX_WIDTH   = 720;
		public static final int MAX_HEIGHT  = 1280;
		public static final int ASPECT_X    = 9;
		public static final int ASPECT_Y    = 16;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be the same preferences file that setAlarmDateTime and onPostExecute use, because
		// the upload timestamp written after success is read there.
		mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
		
		if(!LogoutUtils.isLogin(mSharedPreferences_Private)) {
			finish();
			return;
		}
		
		// With sound enabled this call both reschedules the next alarm and returns true only when
		// a reminder is due today, so the layout is built only in that case.
		if(setAlarmDateTime(getApplicationContext(), true)) {
			setContentView(R.layout.activity_notification);
			
			setFinishOnTouchOutside(false);
			setTitle("");
			
			// These flags let the reminder appear over the lock screen and wake the display when
			// the activity is opened by the alarm.
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			((ImageView) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			TextView txtnotification_title = (TextView) findViewById(R.id.txtnotification_title);
			TextView txtnotification_detail = (TextView) findViewById(R.id.txtnotification_detail);
			
			((Button) findViewById(R.id.btnDialogUpload)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked again at click time because the session may have ended
					// while the screen stayed open.
					if(LogoutUtils.isLogin(mSharedPreferences_Private)) {
						Upload_Cooler_Image();
					} else {
						OpenActivity.goToLogin(NotificationActivity.this, false);
					}
				}
			});
		} else {
			finish();
		}
	}
	
	public static final AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * Request code 0, the same explicit intent and FLAG_UPDATE_CURRENT yield a matching
	 * PendingIntent on every call, so cancel in setMyAlarmManagerDateTime removes the alarm set
	 * earlier and at most one such alarm stays pending.
	 */
	public static final PendingIntent getAlarmManagerPendingIntent(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Returns true only for a retailer with notifications enabled, a non-empty time and no upload
	 * recorded today; any other case, or any exception, returns false, though an alarm may still
	 * be set.
	 */
	public static final boolean setAlarmDateTime(Context context, boolean IsPlaySound) {
		MyBugfender.Log.d(TAG, "setAlarmDateTime IsPlaySound => "+IsPlaySound);
		
		try {
			UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(context);
			SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
			
			if(userLoginModel != null && userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer() &&
					userLoginModel.getEnablePushNotification() != null && userLoginModel.getEnablePushNotification() &&
					!TextUtils.isEmpty(userLoginModel.getPushNotificationTime())) {
				
				// The stored text is parsed as HH:mm and its hour and minute become date_combine,
				// which is compared with the current time to choose today or the next day.
				Date date = DateUtils.getDateParse("HH:mm", userLoginModel.getPushNotificationTime());
				Date date_combine = DateUtils.getTime(DateUtils.getHours(date), DateUtils.getMinutes(date));
				
				// A missing timestamp defaults to 0, whose date is never today, so a user who has
				// never uploaded is always treated as due.
				if(!DateUtils.EqualDateTime(DateUtils.removeHoursMinutesSeconds(new Date(mSharedPreferences_Private.getLong("sp_imageuploadedtimestamp", 0))),
						DateUtils.getTodayDate())) {
					
					// The default notification ringtone plays only when the caller asks for it; a
					// failure is swallowed so the alarm is still scheduled.
					if(IsPlaySound) {
						try {
							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(context, notification);
							r.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// The reminder is being shown now, so the next one moves to the following day
					// at the configured time.
					setMyAlarmManagerDateTime(context, date_combine, true);
					return true;
					
				} else if(DateUtils.LessDateTime(DateUtils.getTodayDateOfMonth(), date_combine)) {
					setMyAlarmManagerDateTime(context, date_combine, false);
				} else {
					setMyAlarmManagerDateTime(context, date_combine, true);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Shifts the date by one day when NextDay is true, replaces any pending alarm and sets the new
	 * one with the strongest exact API the platform offers.
	 */
	private static void setMyAlarmManagerDateTime(Context context, Date date, boolean NextDay) {
		try {
			AlarmManager alarmManager = getAlarmManager(context);
			
			if (alarmManager != null) {
				
				if(NextDay) {
					date = DateUtils.getNextDay(date);
				}
				
				// Cancelling first keeps a single pending alarm when this is called repeatedly.
				alarmManager.cancel(getAlarmManagerPendingIntent(context));
				
				// From API 23 the exact alarm also fires in idle mode; API 19 to 22 use setExact;
				// older versions use a daily repeating alarm starting at the date.
				if (Build.VERSION.SDK_INT >= 23) {
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), getAlarmManagerPendingIntent(context));
				} else if (Build.VERSION.SDK_INT >= 19) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), getAlarmManagerPendingIntent(context));
				} else {
					alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), AlarmManager.INTERVAL_DAY, getAlarmManagerPendingIntent(context));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SystemDismiss is set before dismissing so the dismiss listener does not stop the task;
		// StopCoolerImageSave then cancels it directly.
		if(asyncTask_CoolerImageSave != null && asyncTask_CoolerImageSave.progressDialog != null) {
			SystemDismiss = true;
			asyncTask_CoolerImageSave.progressDialog.dismiss();
		}
		StopCoolerImageSave();
	}
	
	private void Upload_Cooler_Image() {
		// Network is checked before the camera opens, so no photo is taken when it could not be
		// sent.
		if(CommonUtils.CheckNetwork(NotificationActivity.this, null)) {
			View view = new View(this);
			view.setId(R.id.rlay_coolerimage);
			anchorview_selected = view;
			
			OpenCamera();
		}
	}
	
	public View getAnchorview_Selected() {
		return anchorview_selected;
	}
	
	private void OpenCamera() {
		try {
			
			// Any exception from building the file Uri or starting the camera activity is caught
			// and shown as a toast.
			fileUri = getCropedFileDestination(NotificationActivity.this, IMAGE_PREFIX, IMAGE_EXTENSION);
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 9164);
			
			MyBugfender.Log.d(TAG, "Camera_Intent");
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.ShowToast(NotificationActivity.this, getString(R.string.camera_not_available_message),
					Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		MyBugfender.Log.d(TAG, this.getClass().getSimpleName()+" onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
		MyBugfender.Log.d(TAG, "onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
		
		// Request 9163 takes the picked Uri from the result intent; request 9164 uses the stored
		// camera file. Results other than RESULT_OK are ignored.
		if(requestCode == 9163 && resultCode == RESULT_OK) {
			if(data!=null) {
				final Uri Original_uri = data.getData();
				beginCrop(Original_uri);
			}
		} else if(requestCode == 9164 && resultCode == RESULT_OK) {
			beginCrop(fileUri);
		}
	}
	
	private String getUniqueImageName(String imagePrefix, String suffix) {
		// The timestamp has one-second resolution, so two captures in the same second share a name
		// and the second overwrites the first.
		filename = imagePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + suffix;;
		return filename;
	}
	
	private Uri getCropedFileDestination(Context mContext, String imagePrefix, String suffix) {
		File file = new File(mContext.getExternalCacheDir(), getUniqueImageName(imagePrefix, suffix));
		return Uri.fromFile(file);
	}
	
	private void beginCrop(Uri source) {
		// Needs a non-null source, the marker view and a saved login model; the outlet code itself
		// may be null.
		if(source != null && getAnchorview_Selected() != null && getAnchorview_Selected().getId() == R.id.rlay_coolerimage) {
			UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(NotificationActivity.this);
			String outletcode = userLoginModel != null ? userLoginModel.getOutletCode() : null;
			
			if(userLoginModel != null) {
				StartCoolerImageSave(source, outletcode);
			}
		}
	}
	
	/**
	 * Shows the dialog at once; back press can dismiss it but touching outside cannot, and a
	 * dismissal not marked by SystemDismiss cancels the upload.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(NotificationActivity.this);
		
		progressDialog.setMessage(NewFontUtils.getSpannableFont(NotificationActivity.this, getString(R.string.webservice_loading),
				"roboto_regular.ttf"));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(SystemDismiss == false) {
					MyBugfender.Log.d(TAG, "onDismiss StopUserLogout");
					StopCoolerImageSave();
				}
			}
		});
		
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * Synchronized with StopCoolerImageSave so the field check and assignment are not interleaved;
	 * the thread pool executor keeps the task from waiting behind other AsyncTasks.
	 */
	private synchronized void StartCoolerImageSave(Uri sourceUri, String outletcode) {
		if(asyncTask_CoolerImageSave == null && CommonUtils.CheckNetwork(NotificationActivity.this, null)) {
			asyncTask_CoolerImageSave = new AsyncTask_CoolerImageSave(sourceUri, outletcode);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_CoolerImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CoolerImageSave");
			} else {
				asyncTask_CoolerImageSave.execute("CoolerImageSave");
			}
		} else if(asyncTask_CoolerImageSave == null){
			CommonUtils.CheckNetworkNoMessage(NotificationActivity.this);
		}
	}
	
	private synchronized void StopCoolerImageSave() {
		// cancel(true) interrupts the background work and a cancelled task skips onPostExecute, so
		// the field is cleared here to allow a new upload.
		if(asyncTask_CoolerImageSave != null && asyncTask_CoolerImageSave.isCancelled() == false) {
			asyncTask_CoolerImageSave.cancel(true);
			asyncTask_CoolerImageSave = null;
		}
	}
	
	/**
	 * Returns a CoolerImageSaveModel for a parsed server reply, or null; imageNotSavedMessage then
	 * tells a local image failure apart from a server failure.
	 */
	private class AsyncTask_CoolerImageSave extends AsyncTask<String, Integer, Object> {
		private ProgressDialog progressDialog = null;
		private MultipartBody.Builder multipartBodyBuilder = null;
		private String jsonResponse = null;
		private String outletCode = null;
		private Uri sourceUri = null;
		private String imageNotSavedMessage = null;
		
		public AsyncTask_CoolerImageSave(Uri sourceUri, String outletCode) {
			this.sourceUri = sourceUri;
			this.outletCode = outletCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			SystemDismiss = false;
			progressDialog = getProgressDialog();
			
			// Text fields are added on the UI thread; the file part is added in the background
			// once the image has been rewritten.
			multipartBodyBuilder = new MultipartBody.Builder();
			multipartBodyBuilder.setType(MultipartBody.FORM);
			multipartBodyBuilder.addFormDataPart("outletCode", ""+outletCode);
			multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
		}
		
		@Override
		protected Object doInBackground(String... params) {
			
			if(sourceUri != null) {
				
				OutputStream outputStream = null;
				Bitmap bitmap = null;
				
				try {
					
					String watermark = String.format("Coolers Image \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));
					
					if(!TextUtils.isEmpty(outletCode)) {
						watermark += " \n"+outletCode;
					}
					
					// EXIF rotation is read before decoding and applied with a matrix about the
					// image centre, since the decoded bitmap keeps the sensor orientation.
					int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(NotificationActivity.this, getContentResolver(), sourceUri));
					bitmap = CropUtil.getBitmapFromUri(NotificationActivity.this, sourceUri);
					
					if(bitmap != null) {
						Matrix matrix = new Matrix();
						matrix.setRotate(rotation, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						
						if(bitmap != null) {
							
							if(rotation == 90 || rotation == 270) {
								bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
							}
							
							if(bitmap != null) {
								// The returned array holds the target width at index 0 and height
								// at index 1, computed against the 720x1280 bounds.
								int image_dimen[] = CropUtil.calculateAspectRatioFit(bitmap.getWidth(), bitmap.getHeight(),
										CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT);
								
								bitmap = Bitmap.createScaledBitmap(bitmap, image_dimen[0], image_dimen[1], true);
								
								if(bitmap != null) {
									bitmap = CropUtil.drawTextOnBitmap(NotificationActivity.this, bitmap, watermark);
									
									if(bitmap != null && sourceUri != null) {
										
										// The processed JPEG overwrites the source file, so the
										// upload carries the rotated, resized and watermarked
										// image.
										outputStream = getContentResolver().openOutputStream(sourceUri);
										
										if(outputStream != null) {
											bitmap.compress(Bitmap.CompressFormat.JPEG, CROP_DETAIL.QUALITY, outputStream);
											
											// Pixel memory is released right after compressing,
											// before the network call; the bitmap is not used
											// again.
											if(bitmap != null && !bitmap.isRecycled()) {
												bitmap.recycle();
												bitmap = null;
											}
											
											UriFileUtils uriFileUtils = new UriFileUtils(NotificationActivity.this, sourceUri);
											String filePath = uriFileUtils.getFilePath();
											
											if(!TextUtils.isEmpty(filePath)) {
												// A missing or empty file leaves nothing to send,
												// and the message makes onPostExecute show the
												// image-not-saved text instead of the server-down
												// text.
												if(new File(filePath).exists() && new File(filePath).length() > 0) {
													multipartBodyBuilder.addFormDataPart("file", filename,
															RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
													
													String URI = CoolerImageSave.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "coolerImage/save");
													
													CommonUtils commonUtils = new CommonUtils();
													jsonResponse = commonUtils.OKHTTP_PostConnection(URI, multipartBodyBuilder.build());
													
													// An empty reply, or an activity already finishing,
													// falls through to a null result.
													if(!TextUtils.isEmpty(jsonResponse) && !isFinishing()) {
														// A permission failure becomes a failed model with a
														// fixed message, so onPostExecute routes it through
														// LogoutUtils.isTokenInvaild.
														if(WebConfig.NoPermission(jsonResponse)) {
															CoolerImageSaveModel coolerImageSaveModel = new CoolerImageSaveModel();
															coolerImageSaveModel.setSuccess(false);
															coolerImageSaveModel.setMessage("Token not valid");
															return coolerImageSaveModel;
														}
														
														// Parsing into a JSONObject throws on malformed
														// text; the catch below then sets the
														// image-not-saved message.
														jsonResponse = new JSONObject(jsonResponse).toString();
														return new Gson().fromJson(jsonResponse, CoolerImageSaveModel.class);
													}
												} else {
													imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
												}
											} else {
												imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure here, including network and parse errors, sets the
					// image-not-saved message rather than leaving the server-down case.
					e.printStackTrace();
					imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
				} finally {
					CropUtil.closeSilently(outputStream);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			try {
				
				if(progressDialog != null) {
					// Marked as a system dismissal so the listener does not cancel an already
					// finished task.
					SystemDismiss = true;
					progressDialog.dismiss();
				}
				
				if(!NotificationActivity.this.isFinishing()) {
					if(object != null) {
						if(object instanceof CoolerImageSaveModel) {
							CoolerImageSaveModel coolerImageSaveModel = (CoolerImageSaveModel) object;
							
							if(coolerImageSaveModel.getSuccess()) {
								SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
								// Storing now as the upload time makes setAlarmDateTime see today
								// as done; commit writes it synchronously before the dialog
								// appears.
								editor.putLong("sp_imageuploadedtimestamp", System.currentTimeMillis());
								editor.commit();
								
								MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);
								myAlertDialog.setMyAlertDialog(0, null, coolerImageSaveModel.getMessage()+"",
										true, getString(R.string.alert_OK), false, null, true, null, new MyAlertDialog.OnAlertActivityListener() {
											@Override
											public void onPositiveClick(boolean IsCancel, Object object) {
												if(!NotificationActivity.this.isFinishing()) {
													finish();
												}
											}
											
											@Override
											public void onNegativeClick(Object object) {
											}
											
											@Override
											public void onBackPressedAlert(boolean IsCancel, Object object) {
												if(!NotificationActivity.this.isFinishing()) {
													finish();
												}
											}
										});
								
								myAlertDialog.show();
								
							} else if(!LogoutUtils.isTokenInvaild(NotificationActivity.this, coolerImageSaveModel.getMessage())) {
								MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);
								myAlertDialog.setMyAlertDialog(0, null, coolerImageSaveModel.getMessage()+"",
										true, getString(R.string.alert_OK), false, null, false, null, null);
								myAlertDialog.show();
							}
						}
					} else {
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
						
						String title = null;
						String message = null;
						
						// A local image failure shows its message with no title; otherwise the
						// server-down title and message are used.
						if(!TextUtils.isEmpty(imageNotSavedMessage)) {
							message = imageNotSavedMessage;
						} else {
							title = getString(R.string.server_down_title);
							message = getString(R.string.server_down_message);
						}
						
						MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network, title, message,
								true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Cleared after completion so a later tap can start a new upload.
			asyncTask_CoolerImageSave = null;
		}
	}
}
