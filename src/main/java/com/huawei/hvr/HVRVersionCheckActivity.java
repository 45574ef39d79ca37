/*
 * Shows a left and a right prompt side by side. It resizes their texts and images from dimension
 * resources and pads the root layout horizontally. When a USB device whose product name contains
 * "CV10" is attached, it also rotates the two phone views and swaps both images. onCreate runs
 * these steps after the base window setup, in that order. onPause closes the whole task through
 * finishAffinity, so leaving the screen ends it rather than pausing it.
 */
package com.huawei.hvr;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HVRVersionCheckActivity extends HVRBaseActivity {
    private static final String TAG = "HVRVersionCheckActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // The layout must be set before modifyViews and adaptHelmetRotation, since both look up
        // its views by id and would get null otherwise.
        this.setContentView(R.layout.hvrversioncheck);
        modifyViews();
        setViewForVR(findViewById(R.id.activity_prompt_layout));
        this.adaptHelmetRotation();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        finishAffinity();
        super.onPause();
    }

    private void setViewForVR(View view){
        if (view != null){
            // setPadding takes pixels: 73 on the left and right, and the top and bottom padding
            // are reset to zero.
            view.setPadding(73, 0, 73, 0);
        }
    }

    private boolean isHalliday(){
        UsbManager usbMgr = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Walks every attached USB device and stops at the first whose product name contains
        // "CV10". Devices that report no product name are skipped.
        for (UsbDevice device: usbMgr.getDeviceList().values()){
            if (device.getProductName() != null && device.getProductName().contains("CV10")){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void adaptHelmetRotation() {
        // The left phone view turns 270 degrees and the right 90 degrees, and both image views
        // receive the same drawable.
        if (isHalliday()) {
            findViewById(R.id.phone_left).setRotation(LEFT_HELMET_ROTATION);
            findViewById(R.id.phone_right).setRotation(RIGHT_HELMET_ROTATION);
            ImageView leftImage = findViewById(R.id.image_left);
            ImageView rightImage = findViewById(R.id.image_right);
            leftImage.setImageDrawable(getResources().getDrawable(R.drawable.version_img_vr3, null));
            rightImage.setImageDrawable(getResources().getDrawable(R.drawable.version_img_vr3, null));
        }
    }

    private void modifyViews(){
        TextView leftText = findViewById(R.id.text_left);
        ImageView leftImage = findViewById(R.id.image_left);
        TextView rightText = findViewById(R.id.text_right);
        ImageView rightImage = findViewById(R.id.image_right);

        // getDimension returns pixels as a float, and the int cast truncates them, so 20.7 becomes
        // 20.
        int textSize = (int) getResources().getDimension(R.dimen.notification_content2_size);
        int imageHeight = (int) getResources().getDimension(R.dimen.notification_image2_height);

        leftText.setTextSize(textSize);
        rightText.setTextSize(textSize);

        ViewGroup.LayoutParams leftImageParams = leftImage.getLayoutParams();
        ViewGroup.LayoutParams rightImageParams = rightImage.getLayoutParams();

        leftImageParams.height = imageHeight;
        rightImageParams.height = imageHeight;

        // Handing the edited params back is what makes the new height take effect on the next
        // layout pass.
        leftImage.setLayoutParams(leftImageParams);
        rightImage.setLayoutParams(rightImageParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Quit");
    }
}
