/*
 * Shows the full photo of the shared POI and lets the user step through the mini-image list with
 * prev/next arrows, which are hidden at the ends of the list. State lives in ResultContainer:
 * mPOIObject with its photo path, location_Photo_currentPosition (-1 hides both arrows), and
 * detail_frome_where, read from the FROM_WHERE extra. An arrow click moves the position within
 * bounds and fetches the mini image there. It then replaces mPOIObject with the nearby point at
 * that image's coordinates, gives it the image's original-name path, and reloads. The title's left
 * button and hardware Back both call backActivity, which routes like DetailIntroductionActivity.
 * Only one decoded Bitmap is held, and it is recycled before each new decode and in onDestroy.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;

public class DetailPhotoActivity extends MTitleSubActivity implements View.OnClickListener{
	
	private static final String TAG = "DetailPhotoActivity";
	private ImageView iv_detail_photo;
	private ImageView mNextImageView;
	private ImageView mPrevImageView;
	
	/**
	 * This is the only bitmap this activity decodes. It is recycled before it is replaced and when
	 * the activity is destroyed, so earlier pixel memory is released.
	 */
	private Bitmap mBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		setContentView(R.layout.layer_detailphoto);
		// Must run before any Back handling so backActivity routes correctly. Without extras the
		// previous detail_frome_where stays. A bundle lacking FROM_WHERE yields 0, which only the
		// default case handles.
		getFromWhere();
		setCustomTitle();
		setHideTopRightView(true);
		setTitle(R.string.title_view_location_photo);
		// The title's left view acts as a back button and follows the same routing as the hardware
		// Back key.
		setTopLeftViewClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		
		iv_detail_photo = (ImageView)findViewById(R.id.iv_detail_photo);
		mNextImageView = (ImageView)findViewById(R.id.next_image);
		mPrevImageView = (ImageView)findViewById(R.id.prev_image);
		mNextImageView.setOnClickListener(this);
		mPrevImageView.setOnClickListener(this);
		// loadImage runs after the arrow views are found, because it sets their visibility.
		loadImage();
	}
	/**
	 * 获取来自哪个页面
	 */
	private void getFromWhere(){
		Intent tmpIntent = getIntent();
		Bundle tmpBundle ;
		if(tmpIntent != null){
			tmpBundle = tmpIntent.getExtras();
			if(tmpBundle != null){
				ResultContainer.detail_frome_where  = tmpBundle.getInt("FROM_WHERE");
			}
		}
		
	}
	
	/**
	 * A null or empty photo path changes nothing, and the arrows keep their previous visibility.
	 */
	private void loadImage() {
		if (ResultContainer.mPOIObject.getPhotoPath() != null
				&& ResultContainer.mPOIObject.getPhotoPath().length() != 0) {
			setImage(ResultContainer.mPOIObject.getPhotoPath());
			// Position -1 hides both arrows, so onClick cannot be reached in that state.
			if (ResultContainer.location_Photo_currentPosition == -1) {
				mPrevImageView.setVisibility(View.GONE);
				mNextImageView.setVisibility(View.GONE);
			} else {
				if (ResultContainer.location_Photo_currentPosition == 0) {
					mPrevImageView.setVisibility(View.GONE);
				} else {
					mPrevImageView.setVisibility(View.VISIBLE);
				}
				int size = MiniImageManager.getAllMiniImages().size();
				// The arrows hide at the list ends. With 3 mini images, position 2 hides next and
				// shows prev; with 1 image, position 0 hides both.
				if (ResultContainer.location_Photo_currentPosition == size - 1) {
					mNextImageView.setVisibility(View.GONE);
				} else {
					mNextImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void setImage(String photoPath) {
		// If the file is missing, the current bitmap stays on screen.
		if(new File(photoPath).exists()){
			BitmapFactory.Options options=new BitmapFactory.Options(); 
			// A sample size of 1 decodes at full resolution, with no downscaling.
			options.inSampleSize= 1;
			recycle();
			// The previous bitmap is recycled first so that only one is held. decodeFile returns
			// null for an undecodable file, which leaves the ImageView empty.
			mBitmap = BitmapFactory.decodeFile(photoPath,options);
			iv_detail_photo.setImageBitmap(mBitmap);
		}
	}
	
	private void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	@Override
	public void onClick(View view) {
		// Prev decrements only above 0 and next increments only below size-1, so the position
		// stays in 0..size-1. A click at an end reloads the same image.
		switch (view.getId()) {
		case R.id.prev_image:
			if(ResultContainer.location_Photo_currentPosition > 0)
				ResultContainer.location_Photo_currentPosition -- ;
			break;
		case R.id.next_image:
			int size = MiniImageManager.getAllMiniImages().size();
			if (ResultContainer.location_Photo_currentPosition < size - 1) {
				ResultContainer.location_Photo_currentPosition++;
			}
			break;
		}
		// The mini image at the updated position becomes the current one in ResultContainer.
		ResultContainer.location_Photo_niniImage = MiniImageManager
				.getMiniImage(ResultContainer.location_Photo_currentPosition);

		// The shared POI is replaced by the nearby point at the image's location. Point takes
		// longitude first, then latitude.
		ResultContainer.mPOIObject = ResultContainer
				.getNearbyPoint(
						this,
						new Point(ResultContainer.location_Photo_niniImage.getLongitude(),
								ResultContainer.location_Photo_niniImage.getLatitude()));
		// The path must be set before loadImage, which reads it to decide what to decode; it uses
		// the image's getOrigImageName value.
		ResultContainer.mPOIObject
				.setPhotoPath(ResultContainer.location_Photo_niniImage
						.getOrigImageName());
		loadImage();
	}

	/**
	 * Uses the same origin-to-screen table as DetailIntroductionActivity.onKeyDown. It clears the
	 * shared POI before starting the next screen.
	 */
	private void backActivity()
	{
		ResultContainer.mPOIObject = null;
		switch (ResultContainer.detail_frome_where) {
		case 59:
		case 60:
			Intent intentOnlineService = new Intent();
			intentOnlineService.setClass(DetailPhotoActivity.this,OnlineHotelBookActivity.class);
			intentOnlineService.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentOnlineService);
			ResultContainer.destroy(4);
			finish();
			break;
		case 55:
			Intent intentcoupon = new Intent();
			intentcoupon.setClass(DetailPhotoActivity.this,CouponManagerActivity.class);
			intentcoupon.putExtra("CURRENT_ITEM", 55);
			CouponRoundActivity.requestType = 0;
			startActivity(intentcoupon);
			ResultContainer.destroy(4);
			finish();
			break;
		case 54:
			Intent intentcoupon2 = new Intent();
			intentcoupon2.setClass(DetailPhotoActivity.this,CouponManagerActivity.class);
			intentcoupon2.putExtra("CURRENT_ITEM", 54);
			ResultContainer.requestType = 2;
			startActivity(intentcoupon2);
			ResultContainer.destroy(4);
			finish();
			break;
		case 80:
			Intent intentSearchResult = new Intent();
			intentSearchResult.setClass(DetailPhotoActivity.this,SearchResultActivity.class);
			startActivity(intentSearchResult);
			ResultContainer.destroy(4);
			ResultContainer.destroy(87);
			finish();
			break;
		case 93:
			Intent intentSearchResultNet = new Intent();
			intentSearchResultNet.setClass(DetailPhotoActivity.this,SearchResultNetActivity.class);
			startActivity(intentSearchResultNet);
			ResultContainer.destroy(4);
			ResultContainer.destroy(87);
			finish();
			break;
		case 41: case 42:
			Intent intentsms = new Intent();
			intentsms.setClass(DetailPhotoActivity.this,LocMessageActivity.class);
			intentsms.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentsms);
			ResultContainer.destroy(4);
			finish();
			break;
		case 43:
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(DetailPhotoActivity.this,LocationPhotoActivity.class);
			startActivity(intentLocationPhoto);
			ResultContainer.destroy(4);
			finish();
			break;
		case 45:
			Intent intentCamera = new Intent();
			intentCamera.setClass(DetailPhotoActivity.this,CameraActivity.class);
			startActivity(intentCamera);
			ResultContainer.destroy(4);
			finish();
			break;
		case 1:
			Intent intentMMap = new Intent();
			intentMMap.setClass(DetailPhotoActivity.this,MMapActivity.class);
			startActivity(intentMMap);
			ResultContainer.destroy(4);
			finish();
			break;
			
		case 29:
			Intent intentFavorite = new Intent();
			intentFavorite.setClass(DetailPhotoActivity.this,FavoriteActivity.class);
			intentFavorite.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentFavorite);
			ResultContainer.destroy(4);
			finish();				
			break;
			
		case 89:
			Intent intentBusLine = new Intent();
			intentBusLine.setClass(DetailPhotoActivity.this,BusLineActivity.class);
			intentBusLine.putExtra("CURRENT_ITEM", 89);
			startActivity(intentBusLine);
			ResultContainer.destroy(4);
			finish();
			break;
		case 3:case 5:case 17:case 18:
			Intent intentSearch = new Intent();
			intentSearch.setClass(DetailPhotoActivity.this,SearchActivity.class);
			intentSearch.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentSearch);	
			ResultContainer.destroy(4);
			finish();				
			break;
		case 35:
			Intent intentSearchBus = new Intent();
			intentSearchBus.setClass(DetailPhotoActivity.this,SearchBusActivity.class);
			intentSearchBus.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentSearchBus);	
			ResultContainer.destroy(4);
			finish();				
			break;
		case 21:case 28:
			Intent intentMyHistoryDest = new Intent();
			intentMyHistoryDest.setClass(DetailPhotoActivity.this,UsefulActivity.class);
			intentMyHistoryDest.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentMyHistoryDest);		
			ResultContainer.destroy(4);
			finish();				
			break;
		case 85:
			ResultContainer.startTargetActivity(DetailPhotoActivity.this);
			finish();
			break;
		case 92:
			Intent intentScanner = new Intent();
			intentScanner.setClass(DetailPhotoActivity.this,MRealityActivity.class);
			startActivity(intentScanner);	
			ResultContainer.destroy(4);
			finish();				
			break;
		case 10: case 11: case 12: case 13:
			Intent intentOnlineService1 = new Intent();
			intentOnlineService1.setClass(DetailPhotoActivity.this,OnlineGoldServiceActivity.class);
			startActivity(intentOnlineService1);
			ResultContainer.destroy(4);
			finish();
			break;
		default:
			finish();
			break;

		}
		// This runs after the switch for every branch, including origin 85 and the default, which
		// do not call it inside.
		ResultContainer.destroy(4);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through backActivity; other keys reach the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");		
	}
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");				
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");				
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
		// The decoded bitmap is released when the activity is destroyed.
		recycle();
	}



}
