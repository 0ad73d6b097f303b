/*
 * Switches the device torch on or off, preferring the camera2 torch API and falling back to the
 * older Camera API. The first setTorch call tries camera2 and remembers whether it worked. Later
 * calls go straight to whichever path that first attempt picked. The chosen camera id and the
 * legacy Camera handle are kept in fields between calls. release drops the camera manager and the
 * legacy Camera but keeps the cached id.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;

public class FlashlightController {
    private static FlashlightController instance;
    private Context context;

    private CameraManager cameraManager;
    private Camera camera;
    private String cameraId;

    /**
     * Together these fix the path after the first call: triedCamera2 set while camera2Succeeded is
     * false means the legacy path from then on.
     */
    private boolean camera2Succeeded = false;
    private boolean triedCamera2 = false;

    private FlashlightController(Context context) {
        try {
            this.context = context.getApplicationContext();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static FlashlightController getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightController(context);
        }
        return instance;
    }

    /**
     * Opens the default camera once and keeps it open, so turning the torch off still holds the
     * camera until release. Any exception, for example when the camera cannot be opened, returns
     * false.
     */
    private boolean setTorchLegacy(boolean enable) {

        try {
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                if (enable) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.startPreview();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(23)
    private boolean setTorchCamera2(boolean enable) {
        try {
            String targetCameraId = null;
            if (cameraManager == null) {
                //count on camera1
                Camera.open().release();
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            // The first call looks for a back-facing camera that reports a flash and caches its
            // id; later calls reuse that id. If none matches, no torch mode is set and true is
            // still returned.
            if (TextUtils.isEmpty(cameraId)) {
                if (cameraManager == null) return false;
                for (String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        targetCameraId = id;
                        break;
                    }
                }
            } else {
                targetCameraId = cameraId;
            }

            if (targetCameraId != null) {
                cameraId = targetCameraId;
                if (cameraManager == null) return false;
                cameraManager.setTorchMode(targetCameraId, enable);

            }
            return true;
        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError is caught along with exceptions, so a missing API reports false
            // and the first setTorch call switches to the legacy path.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the camera2 manager, stops and frees the legacy camera, then opens and releases the
     * default camera once more. The triedCamera2 flag is not reset.
     */
    public void release() {
        try {
            if (cameraManager != null) {
                cameraManager = null;
            }
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            Camera.open().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: if camera2 fails on the first call, that call returns false and every later call
     * uses setTorchLegacy.
     */
    public boolean setTorch(boolean enable) {
        if (!triedCamera2) {
            triedCamera2 = true;
            camera2Succeeded = setTorchCamera2(enable);
            return camera2Succeeded;
        }else if (!camera2Succeeded) {
            return setTorchLegacy(enable);
        }else{
            return setTorchCamera2(enable);
        }

    }
}
