// Stand-in for com.melretia.ircamera.activities.CameraActivity (IR scene camera library; needs a device camera).
package com.melretia.ircamera.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * There is no IR camera. For the request in "cameraRequestJson" ({"sceneTypeId":..,
 * "captureCount":..}) it captures captureCount generated pictures (at least one) of a scene
 * into JPEG files, writes the scene's sensor JSON file and returns RESULT_OK with
 * "cameraResponse" (success, sceneTypeId, data[] of captureTime, filePath, imageNumber and
 * imageAttributes{cameraOrientation, screenRotationAuto, imageVariance}) and
 * "sensorJsonFilePath". A request it can't read, or files it can't write, give RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    private static final String TAG = CameraActivity.class.getName();

    private static final int IMAGE_WIDTH = 640;
    private static final int IMAGE_HEIGHT = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject request = new JSONObject(getIntent().getStringExtra("cameraRequestJson"));
            int sceneTypeId = request.getInt("sceneTypeId");
            int captureCount = Math.max(1, request.optInt("captureCount", 1));

            File folder = getExternalFilesDir("IRCamera");
            if (folder == null) {
                folder = new File(getFilesDir(), "IRCamera");
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }

            int cameraOrientation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            boolean screenRotationAuto = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

            JSONArray data = new JSONArray();
            JSONArray sensorImages = new JSONArray();
            for (int imageNumber = 1; imageNumber <= captureCount; imageNumber++) {
                long captureTime = System.currentTimeMillis();
                Bitmap picture = takePicture(sceneTypeId, imageNumber);
                File file = new File(folder, "IMG_" + captureTime + "_" + imageNumber + ".jpg");
                writeFile(file, picture);

                JSONObject imageAttributes = new JSONObject();
                imageAttributes.put("cameraOrientation", cameraOrientation);
                imageAttributes.put("screenRotationAuto", screenRotationAuto);
                imageAttributes.put("imageVariance", getVariance(picture));

                JSONObject image = new JSONObject();
                image.put("captureTime", captureTime);
                image.put("filePath", file.getAbsolutePath());
                image.put("imageNumber", imageNumber);
                image.put("imageAttributes", imageAttributes);
                data.put(image);

                JSONObject sensorImage = new JSONObject();
                sensorImage.put("imageNumber", imageNumber);
                sensorImage.put("captureTime", captureTime);
                sensorImage.put("cameraOrientation", cameraOrientation);
                sensorImages.put(sensorImage);
            }

            JSONObject sensorData = new JSONObject();
            sensorData.put("sceneTypeId", sceneTypeId);
            sensorData.put("screenRotationAuto", screenRotationAuto);
            sensorData.put("images", sensorImages);
            File sensorFile = new File(folder, "SENSOR_" + System.currentTimeMillis() + ".json");
            OutputStream sensorStream = new FileOutputStream(sensorFile);
            try {
                sensorStream.write(sensorData.toString().getBytes("UTF-8"));
            } finally {
                sensorStream.close();
            }

            JSONObject response = new JSONObject();
            response.put("success", true);
            response.put("sceneTypeId", String.valueOf(sceneTypeId));
            response.put("data", data);

            Intent result = new Intent();
            result.putExtra("cameraResponse", response.toString());
            result.putExtra("sensorJsonFilePath", sensorFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } catch (JSONException | IOException | RuntimeException e) {
            Log.e(TAG, "capture failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A generated picture of a scene: a lit shelf unit with rows of products, labelled with the
     * scene type and picture number.
     */
    private Bitmap takePicture(int sceneTypeId, int imageNumber) {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 200, 190));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sceneTypeId == 1 ? Color.rgb(200, 20, 30) : Color.rgb(120, 90, 60));
        canvas.drawRect(160, 20, 480, 460, paint);
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 5; column++) {
                paint.setColor(Color.HSVToColor(new float[]{(row * 5 + column + imageNumber * 7) * 17 % 360, 0.7f, 0.9f}));
                canvas.drawRect(180 + column * 58, 40 + row * 105, 226 + column * 58, 130 + row * 105, paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText("Scene type " + sceneTypeId + " / picture " + imageNumber, 10, 30, paint);
        return bitmap;
    }

    private static void writeFile(File file, Bitmap bitmap) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            outputStream.close();
        }
    }

    /**
     * Variance of the pixels' brightness (0-255), over every fourth pixel in each direction.
     */
    private static double getVariance(Bitmap bitmap) {
        double sum = 0;
        double sumOfSquares = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                int pixel = bitmap.getPixel(x, y);
                double brightness = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                sum += brightness;
                sumOfSquares += brightness * brightness;
                count++;
            }
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean;
    }
}
