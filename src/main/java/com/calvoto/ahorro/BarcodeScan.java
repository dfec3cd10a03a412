package com.calvoto.ahorro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.scan.CaptureHandler;
import com.calvoto.ahorro.scan.FindView;
import com.calvoto.ahorro.scan.ScanDecoder;
import com.calvoto.ahorro.setting.SettingLock;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera receipt scanner. It returns totalAmount, description and recieptDate with RESULT_OK. Home
 * and back both return RESULT_CANCELED.
 */
public class BarcodeScan extends Activity implements SurfaceHolder.Callback {
	private ActionBar actionBar;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder;
	FindView findView = null;
	private TextView hintView = null;
	private TextView hint2View = null;
	private ImageButton tipsButton = null;
	private ProgressBar progressBar = null;

	CaptureHandler captureHandler = null;
	private ScanDecoder scanDecoder;
	Handler decodeHandler;
	int decodeMessage;
	private Camera camera;
	private Point previewSize = null;

	private int lockState = -1;

	int frameWidth = 0;
	int frameHeight = 0;
	
	boolean previewing = false;
	boolean dialogShown = false;

	/**
	 * The NV21 frame read by saveResultImage. It must be frameWidth by frameHeight.
	 */
	byte[] previewData = null;

	/**
	 * Does nothing when previewData is null. The frame becomes a quality-100 JPEG and then a
	 * Bitmap, turned 90° to match setDisplayOrientation(90). Result points are marked in red,
	 * shifted by the framing-rect origin in preview coordinates.
	 */
	private void saveResultImage(Result result) {
		if (previewData != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			Rect areaRect = new Rect(0, 0, frameWidth, frameHeight);
			YuvImage yuvImage = new YuvImage(previewData, ImageFormat.NV21, frameWidth, frameHeight, null);
			yuvImage.compressToJpeg(areaRect, 100, byteStream);
			Bitmap bitmap = BitmapFactory.decodeByteArray(byteStream.toByteArray(), 0, byteStream.size());
			try {
				byteStream.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			
			Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			// Only the rotated copy is kept; findView receives it.
			bitmap.recycle();
			
			Point offset = getFrameOffset();
			
			ResultPoint[] points = result.getResultPoints();
			
			if (points != null && points.length > 0) {
				Canvas canvas = new Canvas(rotateBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setStrokeWidth(10);
				for (ResultPoint point: points) {
					if (point != null) {
						canvas.drawPoint(point.getX() + offset.x, point.getY() + offset.y, paint);
					}
				}
			}
			
			findView.setPreviewBitmap(rotateBitmap);
		}
	}

	private Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_record_barcode_scan);

		SharedPreferences userSettings =  getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		String code = userSettings.getString("passcode", "");
		if (code.length() == 0) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}	
		// Unlike the main screen this starts idle, so opening the scanner never asks for the
		// passcode right away.
		lockState = SettingLock.STATE_IDLE;


		Tracker tracker = ((AhorroApplication)getApplication()).getTracker();
		tracker.setScreenName("Ahorro/Expense/Scan");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		actionBar = getActionBar();

		setupActionBar();

		surfaceView = (SurfaceView) findViewById(R.id.camera_view);
		findView = (FindView) findViewById(R.id.findView);
		hintView = (TextView) findViewById(R.id.hint);
		hint2View = (TextView) findViewById(R.id.hint2);
		tipsButton = (ImageButton) findViewById(R.id.tips_button);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		hintView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		hint2View.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));

		//bind events
		tipsButton.setOnClickListener(new ScanClickListener(this)); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_records, menu);
		
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			this.setResult(Activity.RESULT_CANCELED, null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		lockState = SettingLock.STATE_RESULT;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (lockState == SettingLock.STATE_PAUSED) {
			SharedPreferences userSettings =  getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
			String code = userSettings.getString("passcode", "");
			if (code.length() > 0) {
				lockState = SettingLock.STATE_RESULT;
				Intent intent = new Intent(this, SettingLock.class);
				intent.putExtra("UnlockScreen", true);
				startActivityForResult(intent, 1);
			}
		}

		lockState = SettingLock.STATE_RESULT;
		
		surfaceHolder = surfaceView.getHolder();
		// Registered again on every resume. onPause removes it only when a camera was opened, and
		// surfaceCreated then opens the camera.
		surfaceHolder.addCallback(this);
	}

	@Override  
	public void onPause() {
		// Decoding is stopped before the camera is released.
		if (captureHandler != null) {
			captureHandler.stopDecoding();
			captureHandler = null;
		}

		if (camera != null) {
			surfaceHolder.removeCallback(this); 
			camera.release();
			camera = null;
		}
		super.onPause();
		lockState = SettingLock.STATE_PAUSED;
	}  

	@Override
	public void onDestroy() {
		surfaceView = null;
		findView = null;
		hintView = null;
		hint2View = null;
		tipsButton = null;
		progressBar = null;
		surfaceHolder = null;
		camera = null;
		scanDecoder = null;
		previewSize = null;

		super.onDestroy();
	}

	private void setupActionBar() {

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		SpannableString typefaceTitle = new SpannableString(getResources().getString(R.string.title_scan));
		typefaceTitle.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, typefaceTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(typefaceTitle);
	}
	private void showCameraError() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.app_name));
		dialogBuilder.setMessage("Init Camera Bug");

		dialogBuilder.show();
	}

	public void hideProgress(){
		progressBar.setVisibility(View.GONE);
	}

	public void returnScanResult(ContentValues contentValues) {
		Log.d("Smatch", "Description \n" + contentValues);
		Tracker tracker = ((AhorroApplication)getApplication()).getTracker();
		String scanLabel = "";
		Date recieptDate = null;
		// recieptDate must be in yyyyMMdd form. If parsing fails it stays null, the label shows the
		// text as it came, and no receipt date is returned.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		try {
			recieptDate = formatter.parse(contentValues.getAsString("date"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date scanDate = new Date();
		SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.getDefault());
		scanLabel = "Reciept Date: "+(recieptDate == null ? contentValues.getAsString("date") : fullFormatter.format(recieptDate)) + ", " +
				"Scan Date: " + fullFormatter.format(scanDate) + ", " +
				"Seller Name: " + contentValues.getAsString("sellerName");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Recording").setAction("Scanning").setLabel(scanLabel).build());
		Intent resultIntent = new Intent();
		resultIntent.putExtra("totalAmount", contentValues.getAsDouble("totalAmount"));
		resultIntent.putExtra("description", contentValues.getAsString("description"));
		resultIntent.putExtra("recieptDate", recieptDate == null ? null : contentValues.getAsString("date"));
		this.setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
		findView.setScanFrame(getFramingRect());
		findView.clearPreview();
	}

	/**
	 * Uses the first back-facing camera, or camera 0 if there is none. For example, with a front
	 * camera at 0 and a back camera at 1, camera 1 is opened.
	 */
	public void openCamera() {
		if (surfaceHolder == null) {
			return;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 
		int num = Camera.getNumberOfCameras(); 
		int i = 0; 
		for (i = 0; i < num; ++i) { 
			Camera.getCameraInfo(i, cameraInfo); 
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}
		if (i < num) {
			camera = Camera.open(i);
		} else {
			camera = Camera.open(0);
		}

		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();

		parameters.setPictureFormat(ImageFormat.JPEG);

		List<Size> supportedSizes = parameters.getSupportedPreviewSizes();
		Collections.sort(supportedSizes, new CameraSizeComparator(this));
		
		// Preview sizes are landscape while the view is portrait, so height/width of the view is
		// compared with width/height of each size. A 1080x1920 view gives 1.78, and a 1920x1080
		// size also gives 1.78, a difference of 0. The starting difference of 100 lets the first
		// size win. Strict < keeps the earliest size in sorted order on ties.
		float screenRatio = (float)surfaceView.getHeight() / (float)surfaceView.getWidth();
		float bestDiff = 100f;
		Size bestSize = null;
		for (int index = 0; index < supportedSizes.size(); index++) {
			float ratio = (float)supportedSizes.get(index).width / (float)supportedSizes.get(index).height;
			if (Math.abs(ratio - screenRatio) < bestDiff) {
				bestDiff = Math.abs(ratio - screenRatio);				
				bestSize = supportedSizes.get(index);
			}
		}
		
		if (bestSize != null) {
			parameters.setPreviewSize(bestSize.width, bestSize.height);
		}
		
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException re) {
			// If the camera rejects the parameters it keeps its own, and previewSize is still read
			// back in finally.
			Log.w("BarcodeScan", "Camera rejected even safe-mode parameters! No configuration");
		} finally {
			if (previewSize == null) {
				Size size = camera.getParameters().getPreviewSize();
				// Stored swapped (height, width) so x is the width in portrait. It is set only
				// once per activity instance.
				previewSize = new Point(size.height, size.width);						
			}
		}

		try {
			if (captureHandler == null){
				captureHandler = new CaptureHandler(this, null, null, "UTF-8");
			}
		} catch (RuntimeException re){
			Log.w("BarcodeScan", "Unexpected error initializing camera",re);
			showCameraError();
			return;
		}
	}
	/**
	 * One-shot: each call delivers at most one frame. Calls while the preview is stopped are
	 * ignored.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			decodeHandler = handler;
			decodeMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			// A new ScanDecoder is made for each preview start; stopPreview stops it and drops it.
			scanDecoder = new ScanDecoder(this, camera);
		}
	}

	public synchronized void stopPreview() {
		if (scanDecoder != null) {
			scanDecoder.stop();
			scanDecoder = null;
		}
		if (camera != null && previewing) {
			camera.stopPreview();
			decodeHandler = null;
			decodeMessage = 0;
			previewing = false;
		}
	}

	public void handleResult(Result result) {
		if (result != null) {
			saveResultImage(result);
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showResultDialog(String content, int mode) {
		// Allows only one dialog at a time, because dialogShown is set before show. A confirm
		// dialog gets a confirm callback; every other mode gets a dismiss listener that restarts
		// scanning.
		if (!dialogShown) {
			TipsDialog dialog = new TipsDialog(BarcodeScan.this, content, mode);
			dialog.setCancelable(true);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogShown = true;	    	
			dialog.show();				
			if (mode == TipsDialog.MODE_CONFIRM_CANCEL) {
				dialog.setConfirmCallback(new ScanCallbackImpl(BarcodeScan.this));
				dialog.setOnDismissListener(new ScanDismissListener(BarcodeScan.this));
			} else {
				dialog.setOnDismissListener(new ScanRestartDismissListener(BarcodeScan.this));
			}
		}
	}

	/**
	 * A square half the view width, centred. A 1080x1920 view gives a side of 540 and the rect
	 * (270, 690, 810, 1230).
	 */
	public Rect getFramingRect() {
		int viewWidth = surfaceView.getWidth();
		int viewHeight = surfaceView.getHeight();

		Point screenResolution = new Point(viewWidth, viewHeight);

		int width = surfaceView.getWidth() / 2;
		int height = surfaceView.getWidth() / 2;
		
		int leftOffset = (screenResolution.x - width) / 2;
		int topOffset = (screenResolution.y - height) / 2;
		return new Rect(leftOffset, topOffset,leftOffset + width, topOffset + height);
	}

	public Point getFrameOffset() {
		Rect framingRect = getPreviewFramingRect();
		return new Point(framingRect.left, framingRect.top);
	}
	
	/**
	 * Scales each edge from view to preview coordinates, multiplying before dividing so the
	 * integers keep their precision. With a 720x1280 preview and a 1080x1920 view, left 270
	 * becomes 180 and top 690 becomes 460. Returns null until previewSize is known.
	 */
	public synchronized Rect getPreviewFramingRect() {
	    Rect rect = getFramingRect();
	    Rect framingRect = new Rect(rect);
	    Point cameraResolution = previewSize;
	    
	    Point screenResolution = new Point(surfaceView.getWidth(), surfaceView.getHeight());
	    
	    if (cameraResolution == null || screenResolution == null) {
	      return null;
	    }
	    framingRect.left = framingRect.left * cameraResolution.x / screenResolution.x;
	    framingRect.right = framingRect.right * cameraResolution.x / screenResolution.x;
	    framingRect.top = framingRect.top * cameraResolution.y / screenResolution.y;
	    framingRect.bottom = framingRect.bottom * cameraResolution.y / screenResolution.y;
	    return framingRect;
	  }

	public Handler getHandler() {
		return captureHandler;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();

		this.setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
