/*
 * Uploads locally stored feedback sessions to the server in a fixed order. It first purges
 * sessions flagged for deletion, then walks the remaining sessions one at a time: start session,
 * each of its scenes, each scene's pending images, and finally the end session. Each step is a
 * callback chain in which the network response handler calls the next step, so all progress lives
 * in the shared counters and the current session, scene and image lists. Every step first calls
 * stop(), which ends the chain after onDestroy or an expired-token reply and notifies the
 * listener. Lost connectivity ends the pass through dataUploadingDone, and the partial wake lock
 * taken at start is released only in onDestroy.
 */
package com.melretia.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.bugfender.MyBugfender;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.melretia.database.model.EndSessionDataModel;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.database.model.StartSceneDataModel;
import com.melretia.database.model.StartSessionDataModel;
import com.melretia.feedbackscene.manager.SceneManager;
import com.melretia.language.Language;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.Constant;
import com.zendeto.androidlelibrary.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSceneDataQueue {
    public static final String TAG = "FeedbackSceneDataQueue";
    private final static String WAKELOCK_TAG = "FeedbackSceneDataQueue:WakeLock";

    private int mCounter; // counter for start session list
    private int mSceneCounter; // counter for start scene list
    private int mImageCounter; // counter for scene image list
    /**
     * Set when a reply carries the message "Token not valid" or an error carries the
     * SESSION_EXPIRED status code; once true, the next stop() check halts the chain.
     */
    private boolean mIsSessionExpired;
    /**
     * Set only by onDestroy; stop() reads it so that callbacks still arriving after shutdown go no
     * further.
     */
    private boolean mIsServiceStop;
    /**
     * Partial wake lock that keeps the CPU running while network callbacks drive the chain; it is
     * acquired only when there are sessions to send.
     */
    private PowerManager.WakeLock mWakeLock;

    private Language mLanguage;
    private FeedbackSceneDataQueueListener mFeedbackSceneDataQueueListener;
    /**
     * Loaded once in the constructor and indexed by mCounter, so sessions stored after
     * construction are not picked up until a new instance is created.
     */
    private List<StartSessionDataModel> mStartSessionDataModelList;
    /**
     * Reloaded for each session in uploadStartSceneData and indexed by mSceneCounter.
     */
    private List<StartSceneDataModel> mStartSceneDataModelList;
    /**
     * Reloaded for each uploaded scene, and holds only the images whose isUploaded was 0 at load
     * time; indexed by mImageCounter.
     */
    private List<SceneImageDataModel> mSceneImageDataModelList;
    private Context mContext;

    /**
     * Starts work at once: with nothing pending, the listener's dataUploadedSuccessFully runs
     * before the constructor returns, so the caller must be ready for callbacks during
     * construction.
     */
    public FeedbackSceneDataQueue(Context context,
                                  FeedbackSceneDataQueueListener feedbackSceneDataQueueListener) {
        mContext = context;
        mLanguage = Language.getInstance();
        mFeedbackSceneDataQueueListener = feedbackSceneDataQueueListener;
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);

        // Purging runs before the pending query, so the two queries on deleteSession ("1" here,
        // "0" below) never see the same row.
        deleteData();

        mStartSessionDataModelList = new StartSessionDataModel().
                list(context,
                        0,
                        "deleteSession = ? ",
                        new String[]{"0"});

        // An empty result finishes at once without taking the wake lock.
        if (mStartSessionDataModelList == null || mStartSessionDataModelList.isEmpty()) {
            dataUploadingDone();
        } else {
            // The isHeld check keeps a second acquire from stacking on a held lock; the acquire
            // has no timeout, and any exception is swallowed so the upload still starts.
            try {
                if (mWakeLock != null && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                    MyBugfender.Log.d(TAG, "FeedbackSceneDataQueue wakeLock.acquire!");
                }
            } catch (Exception e) {
            }
            // mCounter is still at its default of 0 here, so the walk starts at the first pending
            // session.
            uploadStartSessionData(mCounter);
        }
    }

    /**
     * For each session flagged for deletion, removes its end-session rows, its scene rows with
     * their sensor data files, and its image rows with their image files. The session row itself
     * is removed last, so a run that stops partway leaves the session still flagged, and the next
     * construction finds its leftovers again.
     */
    private void deleteData() {
        MyBugfender.Log.d(TAG, "deleteData");
        List<StartSessionDataModel> deletingSessionList = new StartSessionDataModel()
                .list(mContext,
                        0,
                        "deleteSession = ? ",
                        new String[]{"1"});

        if (deletingSessionList != null && !deletingSessionList.isEmpty()) {
            MyBugfender.Log.d(TAG, "deleteData: found");
            for (StartSessionDataModel model : deletingSessionList) {

                List<EndSessionDataModel> mEndSessionDataModelList =
                        new EndSessionDataModel()
                                .list(mContext,
                                        0,
                                        "sessionUid = ?",
                                        new String[]{model.sessionUid});

                if (mEndSessionDataModelList != null && !mEndSessionDataModelList.isEmpty()) {
                    for (EndSessionDataModel endSessionDataModel : mEndSessionDataModelList) {
                        endSessionDataModel.delete(mContext);
                    }
                }

                List<StartSceneDataModel> mSceneModelList
                        = new StartSceneDataModel()
                        .list(mContext,
                                0,
                                "sessionUid = ?",
                                new String[]{model.sessionUid});

                if (mSceneModelList != null && !mSceneModelList.isEmpty()) {
                    for (StartSceneDataModel sceneModel : mSceneModelList) {
                        // The boolean returned by File.delete is ignored, so the row is removed
                        // whether or not the file was actually deleted.
                        File sensorDataFile = new File(sceneModel.sensorDataFilePath);
                        MyBugfender.Log.d(TAG, "sensor file found");
                        sensorDataFile.delete();
                        sceneModel.delete(mContext);
                    }
                }

                List<SceneImageDataModel> mImageModelList
                        = new SceneImageDataModel()
                        .list(mContext,
                                0,
                                "sessionUid = ? ",
                                new String[]{model.sessionUid});

                if (mImageModelList != null && !mImageModelList.isEmpty()) {
                    for (SceneImageDataModel imageModel : mImageModelList) {
                        File file = new File(imageModel.imagePath);
                        MyBugfender.Log.d(TAG, "image file found");
                        file.delete();
                        imageModel.delete(mContext);
                    }
                }
                model.delete(mContext);
                MyBugfender.Log.d(TAG, "deleteData: success");
            }
        } else {
            Log.i(TAG, "deleteData: not found");
        }
    }

    /**
     * Handles the session at index counter. Past the end of the list the pass is finished. A
     * session already marked uploaded skips the request and goes straight to its scenes with
     * success true, so scenes and images left over from an earlier pass are retried. With no
     * network the whole pass ends, not just this session.
     */
    private void uploadStartSessionData(final int counter) {
        MyBugfender.Log.d(TAG, "uploadStartSessionData" + counter);

        if (stop())
            return;

        if (counter < mStartSessionDataModelList.size()) {
            Log.i(TAG, "counter < mStartSessionDataModelList.size()");
            final StartSessionDataModel startSessionDataModel = mStartSessionDataModelList
                    .get(counter);

            if (!startSessionDataModel.isUploaded()) {
                if (Utils.isNetworkAvailable(mContext)) {
                    SceneManager.startSession(mContext,
                            TAG,
                            startSessionDataModel,
                            response -> {
                                // An invalid token sets the flag; uploadStartSceneData then hits
                                // stop() and halts. UUID_EXIST retries this same session under a
                                // new id. Any other reply proceeds to the scenes when it
                                // succeeded; otherwise uploadStartSceneData moves on to the next
                                // session.
                                if (response != null && !response.success
                                        && response.message != null
                                        && response.message.
                                        equalsIgnoreCase("Token not valid")) {
                                    mIsSessionExpired = true;
                                    uploadStartSceneData(
                                            mStartSessionDataModelList.get(counter), false);
                                } else if (response != null && !response.success
                                        && response.code == Constant.KnownErrorCodes.UUID_EXIST) {
                                    // session uid already exists on the server
                                    changeSessionUUIDAndSendAgain(startSessionDataModel);
                                } else {
                                    uploadStartSceneData(
                                            mStartSessionDataModelList.get(counter),
                                            response != null && response.success);
                                }
                            }, error -> {
                                // A transport error counts as a failed start, so
                                // uploadStartSceneData advances mCounter to the next session,
                                // unless the status code marked the session expired, in which case
                                // stop() halts first.
                                if (error != null) {
                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (networkResponse != null && networkResponse.data != null) {
                                        MyBugfender.Log.d(TAG,
                                                "uploadStartSessionData: " + networkResponse.statusCode);
                                        if (networkResponse.statusCode == Constant.KnownErrorCodes.SESSION_EXPIRED) {
                                            mIsSessionExpired = true;
                                        }
                                    }
                                }
                                uploadStartSceneData(
                                        mStartSessionDataModelList.get(counter), false);
                            }
                    );
                } else {
                    dataUploadingDone();
                }
            } else {
                uploadStartSceneData(startSessionDataModel, true);
            }
        } else {
            Log.i(TAG, "else: counter < mStartSessionDataModelList.size()");
            dataUploadingDone();
        }
    }

    /**
     * Gives the session a fresh GUID and moves its image, scene and end-session rows to the new id
     * so they still match it. It then broadcasts both ids and retries the same index. The list
     * entry is the same object that was just changed, so the retry sends the new id.
     */
    private void changeSessionUUIDAndSendAgain(StartSessionDataModel startSessionDataModel) {
        String oldSessionUUID = startSessionDataModel.sessionUid;
        String newSessionUUID = com.melretia.utility.Utils.getGUID();

        MyBugfender.Log.d(TAG, "oldSessionUUID: " + oldSessionUUID +
                " newSessionUUID: " + newSessionUUID);

        startSessionDataModel.sessionUid = newSessionUUID;
        startSessionDataModel.save(mContext);

        List<SceneImageDataModel> sceneImageDataModelList
                = new SceneImageDataModel().list(
                mContext,
                0,
                "sessionUid = ? ",
                new String[]{oldSessionUUID}
        );

        // Image rows use the field sessionUid, while scene and end-session rows use sessionUId
        // below; each model's own field is set.
        for (SceneImageDataModel model : sceneImageDataModelList) {
            model.sessionUid = newSessionUUID;
            model.save(mContext);
        }

        List<StartSceneDataModel> startSceneDataModelList =
                new StartSceneDataModel().list(
                        mContext,
                        0,
                        "sessionUid = ?",
                        new String[]{oldSessionUUID}
                );

        for (StartSceneDataModel model : startSceneDataModelList) {
            model.sessionUId = newSessionUUID;
            model.save(mContext);
        }

        List<EndSessionDataModel> endSessionDataModelList =
                new EndSessionDataModel()
                        .list(mContext,
                                0,
                                "sessionUid = ?",
                                new String[]{oldSessionUUID});

        for (EndSessionDataModel model : endSessionDataModelList) {
            model.sessionUId = newSessionUUID;
            model.save(mContext);
        }

        // Receivers registered for "duplicate_session_uid" get old_session_id and new_session_id,
        // so anything still holding the old id can switch to the new one.
        Intent sendDuplicateSessionUid = new Intent("duplicate_session_uid");
        sendDuplicateSessionUid.putExtra("old_session_id", oldSessionUUID);
        sendDuplicateSessionUid.putExtra("new_session_id", newSessionUUID);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sendDuplicateSessionUid);

        // mCounter is not advanced, so uploadStartSessionData picks up the renamed session again.
        uploadStartSessionData(mCounter);
    }

    /**
     * Resets mSceneCounter for the session that follows. On success it saves isUploaded = 1, so
     * later passes skip the start request, then loads the session's scenes and begins with the
     * first one. With no scenes it goes straight to the end session. On failure it advances to the
     * next session and leaves that session's scenes and images untouched.
     */
    private void uploadStartSceneData(final StartSessionDataModel startSessionDataModel,
                                      boolean isStartSessionUploaded) {
        MyBugfender.Log.d(TAG, "uploadStartSceneData: " + startSessionDataModel.sessionUid +
                "success: " + isStartSessionUploaded);

        if (stop())
            return;

        mSceneCounter = 0;
        if (isStartSessionUploaded) {
            startSessionDataModel.isUploaded = 1;
            startSessionDataModel.save(mContext);
            mStartSceneDataModelList = new StartSceneDataModel()
                    .list(mContext,
                            0,
                            "sessionUid = ?",
                            new String[]{startSessionDataModel.sessionUid});

            if (mStartSceneDataModelList != null && !mStartSceneDataModelList.isEmpty()) {

                // Only index 0 is checked here; uploadStartScene makes the same uploaded check for
                // every later index.
                if (!mStartSceneDataModelList.get(mSceneCounter).isUploaded()) {
                    uploadStartScene(startSessionDataModel, mSceneCounter);
                } else {
                    uploadSceneImageData(
                            startSessionDataModel,
                            mStartSceneDataModelList.get(mSceneCounter),
                            true);
                }
            } else {
                uploadEndSessionData(startSessionDataModel);
            }
        } else {
            mCounter++;
            uploadStartSessionData(mCounter);
        }
    }

    /**
     * Handles the scene at sceneCounter within the current session. Past the last scene it moves
     * on to the end session. A scene already uploaded goes straight to its images. Whatever the
     * reply, the chain continues through uploadSceneImageData, which advances to the next scene
     * when the start failed.
     */
    private void uploadStartScene(final StartSessionDataModel startSessionDataModel,
                                  final int sceneCounter) {
        MyBugfender.Log.d(TAG, "uploadStartScene: " + sceneCounter);
        if (stop())
            return;

        if (sceneCounter < mStartSceneDataModelList.size()) {

            if (Utils.isNetworkAvailable(mContext)) {

                if (!mStartSceneDataModelList.get(sceneCounter).isUploaded()) {
                    SceneManager.startScene(
                            mContext,
                            TAG,
                            mStartSceneDataModelList.get(sceneCounter),
                            response -> {
                                // An invalid token only sets the flag here; the call below then
                                // stops at stop(). Unlike the session step, there is no UUID_EXIST
                                // handling for scenes.
                                if (response != null && !response.success &&
                                        response.message != null &&
                                        response.message.equalsIgnoreCase("Token not valid")) {
                                    mIsSessionExpired = true;
                                }
                                uploadSceneImageData(
                                        startSessionDataModel,
                                        mStartSceneDataModelList.get(sceneCounter),
                                        response != null && response.success);
                            }, error -> {
                                // Every transport error passes false, so the scene's images wait
                                // until a later pass, once its start succeeds.
                                if (error != null) {
                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (networkResponse != null && networkResponse.data != null) {
                                        MyBugfender.Log.d(TAG,
                                                "startSceneDataModel: " + networkResponse.statusCode);
                                        if (networkResponse.statusCode == Constant.KnownErrorCodes.SESSION_EXPIRED) {
                                            mIsSessionExpired = true;
                                        }
                                    }
                                } else {
                                    MyBugfender.Log.d(TAG, "uploadStartScene: error == null");
                                }
                                uploadSceneImageData(
                                        startSessionDataModel,
                                        mStartSceneDataModelList.get(sceneCounter),
                                        false);
                            });
                } else {
                    uploadSceneImageData(
                            startSessionDataModel,
                            mStartSceneDataModelList.get(sceneCounter),
                            true);
                }
            } else {
                // Going offline ends the whole pass; mSceneCounter keeps its value, but a new pass
                // resets it when the session comes up again.
                dataUploadingDone();
            }
        } else {
            uploadEndSessionData(startSessionDataModel);
        }
    }

    /**
     * Besides the reset in uploadStartSceneData, this is the only place mSceneCounter changes.
     * Each scene ends here, whether it succeeded, failed or had no images.
     */
    private void uploadStartSceneDataNext(StartSessionDataModel startSessionDataModel,
                                          StartSceneDataModel startSceneDataModel) {
        MyBugfender.Log.d(TAG, "uploadStartSceneDataNext");
        if (stop())
            return;

        mSceneCounter++;
        uploadStartScene(startSessionDataModel, mSceneCounter);
    }

    /**
     * Resets mImageCounter for a new scene. Only when the scene start succeeded does it save the
     * scene as uploaded and load that scene's images still marked isUploaded 0, so images are
     * never sent before their scene. For example, a scene with 3 images, one of them sent earlier,
     * gives a list of 2. An empty list or a failed scene moves on to the next scene.
     */
    private void uploadSceneImageData(StartSessionDataModel startSessionDataModel,
                                      StartSceneDataModel startSceneDataModel,
                                      boolean isUpload) {
        MyBugfender.Log.d(TAG, "uploadSceneImageData: " + isUpload);

        if (stop())
            return;

        mImageCounter = 0;

        if (isUpload) {
            startSceneDataModel.isUploaded = 1;
            startSceneDataModel.save(mContext);
            mSceneImageDataModelList = new SceneImageDataModel()
                    .list(mContext,
                            0,
                            "sessionUid = ? AND sceneUid = ? AND isUploaded = ?",
                            new String[]{
                                    startSessionDataModel.sessionUid,
                                    startSceneDataModel.sceneUId,
                                    "0"
                            });

            if (mSceneImageDataModelList == null || mSceneImageDataModelList.isEmpty()) {
                uploadStartSceneDataNext(startSessionDataModel, startSceneDataModel);
            } else {
                uploadImageData(mImageCounter, startSessionDataModel, startSceneDataModel);
            }
        } else {
            uploadStartSceneDataNext(startSessionDataModel, startSceneDataModel);
        }
    }

    /**
     * Sends the image at imageCounter, one request at a time. Before each request it broadcasts an
     * "Uploading" status for the image's scene and session. Past the end of the list it moves on
     * to the next scene. As with the other steps, losing the network ends the whole pass.
     */
    private void uploadImageData(final int imageCounter,
                                 final StartSessionDataModel startSessionDataModel,
                                 final StartSceneDataModel startSceneDataModel) {
        MyBugfender.Log.d(TAG,
                "uploadImageData: " + imageCounter + "sceneUUID: " + startSceneDataModel.sceneUId);
        if (stop())
            return;

        if (imageCounter < mSceneImageDataModelList.size()) {
            final SceneImageDataModel currentSceneImageDataModel =
                    mSceneImageDataModelList.get(imageCounter);
            if (!currentSceneImageDataModel.isUploaded()) {
                Log.i(TAG, "isNotUploaded()");
                if (Utils.isNetworkAvailable(mContext)) {
                    sendLocalBroadcastForImage(
                            currentSceneImageDataModel.sceneUid,
                            currentSceneImageDataModel.sessionUid,
                            mLanguage.get("UploadingStatus",
                                    "Uploading"));
                    SceneManager.uploadSceneImage(
                            mContext,
                            TAG,
                            currentSceneImageDataModel.sessionUid,
                            currentSceneImageDataModel,
                            response -> {
                                // On UUID_EXIST the image gets a new id, but the reply still
                                // counts as a failure. The counter moves past it, so the renamed
                                // image is sent on a later pass, not again in this one.
                                if (response != null && !response.success &&
                                        response.message != null &&
                                        response.message.equalsIgnoreCase("Token not valid")) {
                                    mIsSessionExpired = true;
                                } else if (response != null && !response.success &&
                                        response.code == Constant.KnownErrorCodes.UUID_EXIST) {
                                    // image uid already exists on the server
                                    changeImageUUIDAndSendAgain(currentSceneImageDataModel);
                                }
                                // ++mImageCounter advances the shared field and passes the new
                                // value, while the captured imageCounter still points at the image
                                // just sent. For example, with imageCounter 0, index 0 is marked
                                // and the chain continues at 1.
                                uploadImageDataNext(
                                        ++mImageCounter,
                                        mSceneImageDataModelList.get(imageCounter),
                                        response != null && response.success,
                                        startSessionDataModel,
                                        startSceneDataModel
                                );
                            }, error -> {
                                if (error != null) {
                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (networkResponse != null && networkResponse.data != null) {
                                        MyBugfender.Log.d(TAG,
                                                "uploadImageData: " + networkResponse.statusCode);
                                        if (networkResponse.statusCode == Constant.KnownErrorCodes.SESSION_EXPIRED) {
                                            mIsSessionExpired = true;
                                        }
                                    }
                                }
                                // A transport error leaves the image marked not uploaded and
                                // continues with the next index.
                                uploadImageDataNext(
                                        ++mImageCounter,
                                        mSceneImageDataModelList.get(imageCounter),
                                        false,
                                        startSessionDataModel,
                                        startSceneDataModel
                                );
                            });
                } else {
                    dataUploadingDone();
                }
            } else {
                Log.i(TAG, "isUploaded()");
                // This branch also advances through the shared counter, so mImageCounter stays in
                // step with the index that is passed on.
                uploadImageDataNext(
                        ++mImageCounter,
                        mSceneImageDataModelList.get(imageCounter),
                        true,
                        startSessionDataModel,
                        startSceneDataModel
                );
            }
        } else {
            uploadStartSceneDataNext(startSessionDataModel, startSceneDataModel);
        }
    }

    /**
     * Replaces the image id both in the imageUId field and under the "imageUid" key of the stored
     * imageData JSON, so the saved request body carries the same id. If imageData does not parse
     * as JSON, null is stored in its place.
     */
    private void changeImageUUIDAndSendAgain(SceneImageDataModel sceneImageDataModel) {
        String newImageUUID = com.melretia.utility.Utils.getGUID();
        sceneImageDataModel.imageUId = newImageUUID;
        sceneImageDataModel.imageData = getUpdatedJsonForImageData(
                sceneImageDataModel.imageData,
                newImageUUID
        );
        sceneImageDataModel.save(mContext);
    }

    /**
     * JSONObject.put overwrites an existing "imageUid" key or adds it if missing; the result is
     * the whole object serialized again.
     */
    private String getUpdatedJsonForImageData(String imageData, String newImageUUID) {
        try {
            JSONObject jsonObject = new JSONObject(imageData);
            jsonObject.put("imageUid", newImageUUID);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * After a successful image it saves isUploaded = 1 and broadcasts "Uploaded" with no extras,
     * one per image. It then queries the scene's remaining images, and when none are left it
     * broadcasts a "Processing" status for that scene. For example, with 2 pending images the
     * first query finds 1 and sends nothing, and the second finds 0 and sends "Processing". Either
     * way the chain continues at imageCounter.
     */
    private void uploadImageDataNext(final int imageCounter,
                                     final SceneImageDataModel currentSceneImageDataModel,
                                     boolean isUpload,
                                     StartSessionDataModel startSessionDataModel,
                                     StartSceneDataModel startSceneDataModel) {
        MyBugfender.Log.d(TAG, "uploadImageDataNext: " + isUpload + "imageCounter: " + imageCounter
                + "sceneUUID: " + startSceneDataModel.sceneUId);

        if (stop())
            return;

        if (isUpload) {
            currentSceneImageDataModel.isUploaded = 1;
            currentSceneImageDataModel.save(mContext);

            Intent sendImageCount = new Intent("Uploaded");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(sendImageCount);

            List<SceneImageDataModel> results =
                    new SceneImageDataModel().list(mContext,
                            0,
                            "sessionUid = ? AND sceneUid = ? AND isUploaded = ?",
                            new String[]{startSessionDataModel.sessionUid,
                                    startSceneDataModel.sceneUId, "0"});


            if (results == null || results.isEmpty()) {
                sendLocalBroadcastForImage(
                        currentSceneImageDataModel.sceneUid,
                        currentSceneImageDataModel.sessionUid,
                        mLanguage.get("ProcessingStatus",
                                "Processing"));
            }
            uploadImageData(imageCounter, startSessionDataModel, startSceneDataModel);
        } else {
            uploadImageData(imageCounter, startSessionDataModel, startSceneDataModel);
        }
    }

    /**
     * Sends the end of a session only when none of its images or scenes across all scenes is still
     * marked not uploaded. Only the first end-session row is used. Every outcome except going
     * offline advances mCounter, so a failed end session is retried only on a later pass.
     */
    private void uploadEndSessionData(final StartSessionDataModel startSessionDataModel) {
        MyBugfender.Log.d(TAG, "uploadEndSessionData");
        if (stop())
            return;

        // Checking is any pending image or scene
        List<SceneImageDataModel> results =
                new SceneImageDataModel().list(mContext,
                        0,
                        "sessionUid = ? AND isUploaded = ?",
                        new String[]{startSessionDataModel.sessionUid, "0"});
        List<StartSceneDataModel> pendingScenes =
                new StartSceneDataModel().list(mContext,
                        0,
                        "sessionUid = ? AND isUploaded = ?",
                        new String[]{startSessionDataModel.sessionUid, "0"});
        // Any image or scene still pending for the session holds back its end session. The
        // session stays unfinished and the pass moves to the next one.
        if ((results != null && !results.isEmpty())
                || (pendingScenes != null && !pendingScenes.isEmpty())) {
            mCounter++;
            uploadStartSessionData(mCounter);
        } else {
            final List<EndSessionDataModel> endSessionDataModelList =
                    new EndSessionDataModel().list(mContext,
                            0,
                            "sessionUid = ?",
                            new String[]{startSessionDataModel.sessionUid});

            // This query has no isUploaded filter, so the count passed to endSession includes
            // every image row of the session; for example, 5 stored images send 5. By this point
            // none of them is pending.
            final List<SceneImageDataModel> sceneImageDataModelList =
                    new SceneImageDataModel().list(mContext,
                            0,
                            "sessionUid = ? ",
                            new String[]{startSessionDataModel.sessionUid});

            if (endSessionDataModelList != null && !endSessionDataModelList.isEmpty()) {
                EndSessionDataModel currentEndSessionDataModel = endSessionDataModelList.get(0);
                if (!currentEndSessionDataModel.isUploaded()) {
                    if (Utils.isNetworkAvailable(mContext)) {
                        SceneManager.endSession(
                                mContext,
                                TAG,
                                sceneImageDataModelList != null ? sceneImageDataModelList.size() : 0,
                                currentEndSessionDataModel,
                                response -> {
                                    if (response != null && !response.success
                                            && response.message != null
                                            && response.message.
                                            equalsIgnoreCase("Token not valid")) {
                                        mIsSessionExpired = true;
                                    }

                                    // Only a successful reply marks the session with delete = 1
                                    // and saves the end-session row as uploaded; a failure leaves
                                    // both unchanged.
                                    if (response != null && response.success) {
                                        startSessionDataModel.delete = 1;
                                        startSessionDataModel.save(mContext);
                                        EndSessionDataModel endSessionDataModel =
                                                endSessionDataModelList.get(0);
                                        endSessionDataModel.isUploaded = 1;
                                        endSessionDataModel.save(mContext);
                                    }

                                    mCounter = mCounter + 1;
                                    uploadStartSessionData(mCounter);
                                }, error -> {
                                    if (error != null) {
                                        NetworkResponse networkResponse = error.networkResponse;
                                        if (networkResponse != null && networkResponse.data != null) {
                                            MyBugfender.Log.d(TAG,
                                                    "uploadEndSessionData: " + networkResponse.statusCode);
                                            if (networkResponse.statusCode == Constant.KnownErrorCodes.SESSION_EXPIRED) {
                                                mIsSessionExpired = true;
                                            }
                                        }
                                    }
                                    mCounter = mCounter + 1;
                                    uploadStartSessionData(mCounter);
                                });
                    } else {
                        dataUploadingDone();
                    }
                } else {
                    // An end session already uploaded sends nothing and moves to the next session.
                    mCounter = mCounter + 1;
                    uploadStartSessionData(mCounter);
                }
            } else {
                // A session with no end-session row sends nothing and stays as it is, so it is
                // checked again on every later pass.
                mCounter = mCounter + 1;
                uploadStartSessionData(mCounter);
            }
        }
    }

    /**
     * Receivers registered for "image_uploaded" read scene_id, session_id and the status text,
     * which the callers take from Language with "Uploading" or "Processing" given as the defaults.
     */
    private void sendLocalBroadcastForImage(String sceneUid, String sessionUid, String messageText) {
        /**
         * send image status processing/uploading local broadcast
         */
        Intent intent = new Intent("image_uploaded");
        intent.putExtra("scene_id", sceneUid);
        intent.putExtra("session_id", sessionUid);
        intent.putExtra("status", messageText);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reached in three cases: the session list ran out, there was nothing to send, or the network
     * was unavailable at some step. The listener gets the same callback in all three. Neither the
     * wake lock nor the queued requests are touched here.
     */
    private void dataUploadingDone() {
        MyBugfender.Log.d(TAG, "dataUploadingDone");
        if (mFeedbackSceneDataQueueListener != null) {
            mFeedbackSceneDataQueueListener.dataUploadedSuccessFully();
        }
    }

    /**
     * Every chain step calls this first and returns when it is true. While the session is expired,
     * each call notifies sessionExpired and runs onDestroy again, whose repeated release lands in
     * its catch block.
     */
    private boolean stop() {
        MyBugfender.Log.d(TAG, "stop: " + mIsSessionExpired + mIsServiceStop);
        if (mIsSessionExpired && mFeedbackSceneDataQueueListener != null) {
            mFeedbackSceneDataQueueListener.sessionExpired();
        }

        if (mIsServiceStop || mIsSessionExpired) {
            onDestroy();
        }
        return mIsServiceStop || mIsSessionExpired;
    }

    /**
     * Shuts the queue down, and may be called by the owner or through stop(). The flag makes later
     * callbacks return at their stop() check. Requests still queued under TAG are cancelled, which
     * covers every SceneManager call in this class, since each one passes TAG. Releasing a wake
     * lock that is not held throws, and the catch absorbs that, including the case where nothing
     * was acquired.
     */
    public void onDestroy() {
        mIsServiceStop = true;
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                MyBugfender.Log.d(TAG, "FeedbackSceneDataQueue wakeLock.release()!");
            }
        } catch (Throwable th) {
            // ignoring this exception, probably wakeLock was already released
        }
        VolleyHelper.getInstance(mContext).getRequestQueue().cancelAll(TAG);
    }

    /**
     * The listener gets one of two outcomes: the pass ended, or the server rejected the session
     * token.
     */
    public interface FeedbackSceneDataQueueListener {
        void dataUploadedSuccessFully();

        void sessionExpired();
    }
}
