/*
 * Shows and edits the photo of the shared POI draft, as one tab of DetailEditActivity. onResume
 * makes sure the draft exists, binds the ImageView with this activity as its click listener, and
 * decodes the draft's photo path into a bitmap, recycling the previous bitmap first. Tapping the
 * photo opens LocationPhotoActivity with FROM_WHERE 78 and finishes this tab. The menu can remove
 * the photo from the draft or, as in the description tab, switch the host to the address tab. Back
 * navigation follows the same origin codes as the description tab.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 详情照片编辑界面.
 * 
 */
public class DetailEditPhotoActivity extends MSubActivity implements View.OnClickListener {
    private static final String TAG = "DetailEditPhotoActivity";
    private ImageView iv_photo;
    private Bitmap mBitmap;
    private Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_detail_photo_editor);

    }

    /**
     * Registered only on iv_photo, so this always handles a photo tap. 78 is the same code
     * DetailEditActivity maps to the photo tab.
     */
    public void onClick(View v) {
        Intent intentLocationPhoto = new Intent();
        intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
        intentLocationPhoto.putExtra("FROM_WHERE", 78);
        startActivity(intentLocationPhoto);
        finish();
    }

    private void setInfo() {
        // The view is looked up here instead of in onCreate, so lookup and listener registration
        // repeat on every resume.
        iv_photo = (ImageView)findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(this);
        if (ResultContainer.detail_edit_poi == null) {
            ResultContainer.detail_edit_poi = POIObject.clonePOI(ResultContainer.mPOIObject);
        }
        // A null or empty path skips decoding and leaves the image view showing what it already
        // had.
        if (ResultContainer.detail_edit_poi.getPhotoPath() != null
                && ResultContainer.detail_edit_poi.getPhotoPath().length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, with no downscaling.
            options.inSampleSize = 1;
            // Frees the previous bitmap before decoding, so two full-size bitmaps are not held at
            // the same time.
            recycle();
            // decodeFile returns null for a file it cannot read, and setImageBitmap(null) then
            // clears the image.
            mBitmap = BitmapFactory.decodeFile(ResultContainer.detail_edit_poi.getPhotoPath(), options);
            iv_photo.setImageBitmap(mBitmap);
        }
    }

    /**
     * The field is nulled after recycling, so a second call does nothing and a recycled bitmap is
     * never handed out again.
     */
    private void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void backActivity() {
        switch (ResultContainer.detail_edit_frome_where) {
        case 1:
            Intent intentMMap = new Intent();
            intentMMap.setClass(this, MMapActivity.class);
            startActivity(intentMMap);
            finish();
            break;
        case 70:
            Intent intentDetail = new Intent();
            intentDetail.setClass(this, DetailAddressActivity.class);
            startActivity(intentDetail);
            finish();
            break;
        case 85:
            ResultContainer.startTargetActivity(this);
            finish();
            break;
        default:
            break;
        }
        ResultContainer.destroy(75);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
        mMenu = menu;
        setMenu();
        // The delete-photo item is made visible only in this tab, after setMenu has retitled the
        // send item.
        menu.findItem(R.id.detail_edit_menu_delphoto).setVisible(true);
        return result;
    }

    private void setMenu() {
        if (mMenu != null) {
            switch (ResultContainer.detail_edit_action) {
            case 1:
            case 2:
                mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_save));
                break;
            case 3:
                mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_send));
                break;

            default:
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = super.onOptionsItemSelected(item);
        int itemID = item.getItemId();

        switch (itemID) {
        case R.id.detail_edit_menu_sand:
            DetailEditActivity.setTab();
            break;
        // Clearing the path in the draft makes the next setInfo skip decoding, and the view
        // switches to the no_photo placeholder.
        case R.id.detail_edit_menu_delphoto:
            ResultContainer.detail_edit_poi.setPhotoPath(null);
            iv_photo.setImageResource(R.drawable.no_photo);
            break;
        }
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");

    }

    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        setInfo();
        setMenu();
        MapbarExternal.onResume(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG, "====================onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
        // Releases the last decoded bitmap when the activity is destroyed.
        recycle();
    }

}
