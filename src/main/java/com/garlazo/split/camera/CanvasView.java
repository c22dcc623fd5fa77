/*
 * Builds an editable strip from numbered pieces kept in the story database. Each piece is decoded
 * through MainActivity.storyHelper and drawn side by side on a white bitmap with a caption
 * underneath, and the result is shown in an ImageView. Tapping a piece selects it, at most one at
 * a time, and redraws it with a rounded black frame; tapping the caption area opens a dialog that
 * replaces the caption text. Tapping an effects gallery item reloads the selected piece on a
 * daemon thread, runs the filter or overlay for that position, stores the result back into pieces
 * and posts the recomposed strip to the UI thread. Caption colour, typeface and size change
 * textPaint and recompose at once, and the OK button puts the final strip into the static
 * resultBitmap before opening the finish screen. composeStrip is the renderer all these paths
 * share, and it refreshes the pieceBounds and textBounds that the touch handler tests against.
 */
package com.garlazo.split.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.a.a.a.a_2;
import com.a.a.a.b_2;
import com.a.a.a.g;
import com.a.a.a.i;
import com.a.a.a.k;

/**
 * Acts as its own click, touch and seek-bar listener, so one onClick switch handles every toolbar
 * button by view id and one onTouch handles the preview image.
 */
public class CanvasView extends Activity implements OnClickListener, OnTouchListener, OnSeekBarChangeListener{

	ImageView previewView;
	Bitmap composedBitmap;
	Canvas overlayCanvas;
	/**
	 * Current bitmap for each strip slot, where slot i holds stored image i + 1. An applied effect
	 * replaces the entry, while a frame is swapped in only for the length of one composeStrip
	 * call.
	 */
	Bitmap[] pieces;
	/**
	 * Rectangles, in composite-bitmap pixels, where composeStrip last drew each piece. They are
	 * rebuilt on every compose and read by onTouch for hit testing.
	 */
	Rect[] pieceBounds;
	/**
	 * Tap area for the caption: 300 pixels wide, centred horizontally, and spanning from 70 to 10
	 * pixels above the composite's bottom edge.
	 */
	Rect textBounds;
	/**
	 * Selection flag per piece. onTouch leaves at most one flag true, and the effect handler only
	 * processes entries that are true.
	 */
	boolean[] selected;
	int pieceCount;
	
	ImageButton colorButton;
	ImageButton sizeButton;
	ImageButton styleButton;
	ImageView textButton;
	ImageView effectButton;
	ImageView okButton;
	SeekBar sizeSeekBar;
	Gallery gallery;
	OptionAdapter effectAdapter;
	OptionAdapter fontColorAdapter;
	OptionAdapter fontStyleAdapter;
	RelativeLayout editLayout;
	RelativeLayout textLayout;
	Dialog textDialog;
	ProgressDialog progressDialog;
	Paint textPaint;
	EditText storyText;
	/**
	 * Shared work slot for the piece being edited. The effect workers, the filter and overlay
	 * methods and onTouch all read and replace it, so its value only means something inside one of
	 * those steps.
	 */
	Bitmap currentPiece;
	SharedPreferences prefs;
	/**
	 * Scratch offsets that composeStrip overwrites on every call before using them.
	 */
	int offsetX = 0;
	int offsetY = 0;
	/**
	 * Caption drawn under the strip. The text button compares the caption with this placeholder to
	 * decide whether to ask for text straight away.
	 */
	String text = "Enter Your Text";
	int textHeight = 2458;
	/**
	 * Width and height of the first piece. Every filter uses them as its output size, and the
	 * overlay matrix scales to them.
	 */
	int pieceWidth;
	int pieceHeight;
	
	int defaultTextSize = 50;
	/**
	 * Set by the effect gallery handler to whether any piece is currently selected.
	 */
	boolean applying = false;
	
	/**
	 * Scale from the pic1 drawable's size to the piece size. It is built once in onCreate and
	 * reused by every overlay method.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Finished composite produced by the OK button. Because the field is static, the bitmap stays
	 * reachable after this activity finishes.
	 */
	public static Bitmap resultBitmap;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canvas);
        
        sizeSeekBar = findViewById(R.id.seekBar1);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        // textPaint must be configured before the first composeStrip call below, which draws the
        // caption with it. Centre alignment is what lets the x of width/2 in composeStrip centre
        // the caption.
        textPaint = new Paint();
        
        
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        
        editLayout = findViewById(R.id.rledit);
        textLayout = findViewById(R.id.rltext);
        gallery = findViewById(R.id.gallery);
        // All three adapters serve the same gallery. Whichever one is installed tells the item
        // click listener whether a tap means an effect, a colour or a typeface.
        effectAdapter = new OptionAdapter(this, "effect");
        fontColorAdapter = new OptionAdapter(this, "fontcolor");
        fontStyleAdapter = new OptionAdapter(this, "fontstyle");
        effectButton = this.findViewById(R.id.effect);
        textButton = this.findViewById(R.id.text);
        okButton = this.findViewById(R.id.oks);
        
        effectButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        // Each time this screen is created, the index and resume entries of the private myPrefs
        // store are reset. commit writes them synchronously before onCreate goes on.
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("index", 0);
		editor.putBoolean("resume", false);
		editor.commit();
        
        previewView = this.findViewById(R.id.imgcan);
        previewView.setOnTouchListener(this);
        
        // Number of pieces to load, taken from the launching intent's sum extra, or 1 when the
        // extra is absent. The arrays below and composeStrip need this to be at least 1, because
        // they read pieces[0].
        pieceCount = getIntent().getIntExtra("sum", 1);
        
        colorButton = findViewById(R.id.fcolor);
        colorButton.setOnClickListener(this);
        
        sizeButton = findViewById(R.id.fsize);
        sizeButton.setOnClickListener(this);
        
        styleButton = findViewById(R.id.fstyle);
        styleButton.setOnClickListener(this);
        
        // The arrays are allocated before any compose, because composeStrip writes into
        // pieceBounds by index.
        pieces = new Bitmap[pieceCount];
        pieceBounds = new Rect[pieceCount];
        selected = new boolean[pieceCount];
        
        // Slots are 0-based while stored images are numbered from 1, so slot i loads image i + 1.
        for(int i=0; i<pieceCount; i++){
			selected[i] = false;
			pieces[i] = loadPiece(i + 1);
		}
        
        composedBitmap = composeStrip(pieces, text);
        previewView.setImageBitmap(composedBitmap);
        
        // The filters produce bitmaps of these dimensions, so every piece is treated as having the
        // first piece's size.
        pieceWidth = pieces[0].getWidth();
        pieceHeight = pieces[0].getHeight();
        
        Bitmap bigImage = BitmapFactory.decodeResource(getResources(), R.drawable.pic1);
        int width = bigImage.getWidth();
        int height = bigImage.getHeight();

        // Only pic1's size sets the scale. For example, a 400x300 piece and an 800x600 pic1 give
        // factors 0.5 and 0.5, and every overlay drawable then gets this same scale.
        float scaleWidth = ((float) pieceWidth) / width;
        float scaleHeight = ((float) pieceHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
       
        // Applies the tapped effect, font colour or font style
        gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				// Effect
				if( gallery.getAdapter() == effectAdapter) {
					
					// The flag is cleared before scanning so that a true value left from an
					// earlier tap doesn't count.
					applying = false;
					for(int i=0; i < pieces.length; i++) {
						if(selected[i] == true) {
							applying = true;
						}
					}
					if(applying == false) {
						Toast.makeText(getApplicationContext(), "Please select an image to apply effect", Toast.LENGTH_LONG).show();
					}
					else if(applying == true) {
					
						// Position 0 applies no filter. The piece is reloaded from storage and
						// framed, which restores its unedited look.
						if(position == 0) {
							// The progress dialog covers the work done on the background thread
							// below.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									// Each selected piece is reloaded from storage first, so a new
									// effect replaces the previous one instead of stacking on an
									// already filtered result.
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											// The framed copy sits in the slot only while the
											// strip is composed. Afterwards the slot holds the
											// unframed piece, so the frame shows in this preview
											// but not in later composites.
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									// ImageView updates must happen on the UI thread, so the
									// finished composite is posted there.
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							// As a daemon thread it does not keep the process alive by itself.
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 1) {
							// Positions 1 to 8 differ from position 0 only in calling
							// applyFilterOne through applyFilterEight on currentPiece before
							// framing.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											// applyFilterOne reads and replaces currentPiece, so
											// it must run after the reload and before the frame is
											// added.
											applyFilterOne();
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 2) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterTwo();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 3) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterThree();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 4) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterFour();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 5) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterFive();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						
						else if(position == 6) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterSix();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 7) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterSeven();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 8) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterEight();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 9) {
							// Positions 9 to 14 call ImageFilters directly and assign the result
							// back to currentPiece, instead of going through a member method.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											currentPiece = ImageFilters.adjustLevels(currentPiece, 3.5, 1.5);
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 10) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											currentPiece = ImageFilters.enhance(currentPiece);										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 11) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											currentPiece = ImageFilters.tint(currentPiece);										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						else if(position == 12) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											// Position 12 chains two filters, and the channel
											// adjustment works on the already tinted result.
											currentPiece = ImageFilters.tint(currentPiece);
											currentPiece = ImageFilters.adjustChannels(currentPiece, 2.5, 2.5, 5.6);
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						else if(position == 13) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											currentPiece = ImageFilters.adjustChannels(currentPiece, 2.2, 1.2, 1.2);
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						else if(position == 14) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											currentPiece = ImageFilters.adjustLevels(currentPiece, 1.2, 1.8);
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();	
						}
						else if(position == 15) {
							// Position 15 uses applyFilterNine, the only numbered filter that
							// positions 1 to 8 do not reach.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											applyFilterNine();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 16) {
							// Positions 16 to 20 map to overlayPic5 down to overlayPic1, the
							// reverse of the drawable numbering.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayPic5();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 17) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayPic4();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 18) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayPic3();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 19) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayPic2();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 20) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayPic1();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						
						else if(position == 21) {
							// Positions 21 to 25 map in order to overlayEffect1 through
							// overlayEffect5. A position above 25 matches no branch, so no dialog,
							// thread or change follows.
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayEffect1();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						
						else if(position == 22) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayEffect2();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 23) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayEffect3();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 24) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayEffect4();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
						}
						else if(position == 25) {
							progressDialog = ProgressDialog.show(CanvasView.this, "Applying", "Wait...");
							Thread t = new Thread(){
								public void run() {
									for(int i=0; i<selected.length; i++){
										if(selected[i] == true) {
											currentPiece = loadPiece(i + 1);
											
											overlayEffect5();										
											composedBitmap = roundedFrame(currentPiece, getApplicationContext());
											pieces[i] = composedBitmap;
											composedBitmap = composeStrip(pieces, text);
											pieces[i] = currentPiece;
											
										}
									}
									
									runOnUiThread(new Runnable(){
										public void run() {
											previewView.setImageBitmap(composedBitmap);
										}
									});
									
									progressDialog.dismiss(); 
								}
							};
							t.setDaemon(true);
							t.start();
							}
						}
					}
					
					// Font Color
					else if( gallery.getAdapter() == fontColorAdapter ) {
						// ColorOption turns the gallery position into the four ARGB components for
						// the caption, and the strip is recomposed at once to show the new colour.
						ColorOption co = new ColorOption(position);


						textPaint.setARGB(co.alpha, co.red, co.green, co.blue);
						composedBitmap = composeStrip(pieces, text);
						previewView.setImageBitmap(composedBitmap);

					}

				// Font
				else if( gallery.getAdapter() == fontStyleAdapter ) {
					// Typeface files are looked up by 1-based number, so position 0 loads
					// fonts/font1.ttf. The strip is recomposed straight away with the new
					// typeface.
					Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font"+(position+1)+".ttf");
					textPaint.setTypeface(tf);
					composedBitmap = composeStrip(pieces, text);
					previewView.setImageBitmap(composedBitmap);

					}

			}
		});
        

    }
	
	/**
	 * Renders the strip: each piece is drawn left to right with 5-pixel gaps on a white bitmap 100
	 * pixels taller than the first piece, with the caption centred near the bottom. It also
	 * rebuilds pieceBounds and textBounds, so any hit test uses the layout from the latest call.
	 * Being synchronized on the activity keeps a worker thread and the UI thread from interleaving
	 * these field writes.
	 */
	public final synchronized Bitmap composeStrip(Bitmap[] pieces, String text) {
		// Within this method, offsetX serves as the gap between pieces and offsetY as the top
		// margin.
		offsetX = 5;
		offsetY = 5;
		
		// The width fits n pieces plus n + 1 gaps: three 200-pixel pieces give 600 + 4 * 5 = 620.
		// The height adds 100 pixels of caption band to the first piece's height.
		Bitmap result = Bitmap.createBitmap(pieces[0].getWidth() * pieces.length + (pieces.length+1)*offsetX, pieces[0].getHeight() + 100,
                Config.ARGB_8888);
		final Paint paint = new Paint();
		// Bitmap filtering smooths any scaling that happens while the pieces are drawn.
		paint.setFilterBitmap(true);
		
		Canvas resultCanvas = new Canvas(result);
		resultCanvas.drawColor(Color.WHITE);
		for(int i=0; i<pieces.length; i++){
			// The left edge of piece i is i widths plus i + 1 gaps. With 200-pixel pieces that
			// gives 5, 210 and 415, and the last piece ends at 615, leaving a 5-pixel right
			// margin. offsetX is set back to 5 after each piece because the formula reads it as
			// the gap.
			offsetX = pieces[i].getWidth()*i + (i+1)*offsetX;
			// Each rectangle uses that piece's own size, while the canvas width was computed from
			// the first piece's width.
			pieceBounds[i] = new Rect(offsetX, offsetY, offsetX + pieces[i].getWidth(), offsetY + pieces[i].getHeight());
			resultCanvas.drawBitmap(pieces[i], offsetX, offsetY, paint);
			offsetX = 5;
		}
		
		// The caption baseline sits 38 pixels above the bottom edge. For a 300-pixel piece the
		// canvas is 400 tall, the baseline is at y 362 and textBounds covers y 330 to 390. The
		// pieces end at y 305, so one tap can never hit both a piece and the caption.
		resultCanvas.drawText(text, result.getWidth()/2, result.getHeight() - 38, textPaint);
		textBounds = new Rect(result.getWidth()/2 - 150, (result.getHeight() - 70), (result.getWidth()/2) + 150, result.getHeight() - 10);
		return result;
	}
	
	
	/**
	 * Reads the stored bytes for a 1-based image index and decodes them into a bitmap. The helper
	 * is opened and closed around every read, so callers need no connection of their own.
	 * BitmapFactory returns null when the bytes cannot be decoded.
	 */
	private static Bitmap loadPiece(int index){
		MainActivity.storyHelper.open();
		byte[] pictureData = MainActivity.storyHelper.getImage(index);
		Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
		MainActivity.storyHelper.close();
		return bitmap;
	}
	
	/**
	 * Acts only on ACTION_DOWN: it toggles selection of the touched piece and opens the caption
	 * dialog when the caption area is touched. Returning true keeps the view receiving the rest of
	 * the gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){  
		
		case MotionEvent.ACTION_DOWN:
			// Recomposing first clears any frame drawn for the previous selection and refreshes
			// pieceBounds before the hit test.
			composedBitmap = composeStrip(pieces, text);
			previewView.setImageBitmap(composedBitmap);
			// Every piece not under the finger is deselected, so at most one stays selected after
			// a tap.
			for(int i=0; i<pieceBounds.length; i++){				
				if(pieceBounds[i].contains((int)event.getX(), (int)event.getY())){
					if(!selected[i]) {
						selected[i] = true;
						
						// currentPiece keeps the unframed piece so the slot can be restored right
						// after the framed composite is drawn.
						currentPiece = composedBitmap = pieces[i];
						composedBitmap = roundedFrame(composedBitmap, getApplicationContext());
						pieces[i] = composedBitmap;
						composedBitmap = composeStrip(pieces, text);
						pieces[i] = currentPiece;
						previewView.setImageBitmap(composedBitmap);
						
					}
					else {
						// A second tap on the selected piece deselects it. The strip recomposed at
						// the start of the touch already shows it without a frame.
						selected[i] = false;
						composedBitmap = composeStrip(pieces, text);
						previewView.setImageBitmap(composedBitmap);
						}
				}
				else {
					selected[i] = false;
				}
				
			}
			
			// Checked against the textBounds that composeStrip has just rebuilt.
			if(textBounds.contains((int)event.getX(), (int)event.getY())){
				showTextDialog();
			}
				
				
		// After ACTION_DOWN, control falls through to this break; all other actions are ignored.
		default:
			break;
		}
		return true;	
	}
	
	/**
	 * Calls onCreateDialog directly instead of Activity.showDialog, so a fresh dialog is built on
	 * every call.
	 */
	private void showTextDialog(){
		onCreateDialog(50).show();
    }
	
	/**
	 * Returns a new bitmap of the same size, holding the image clipped to a rounded rectangle and
	 * outlined in black; the input bitmap is left unchanged. The context is used only for display
	 * metrics, to turn dp into pixels.
	 */
	public static Bitmap roundedFrame(Bitmap bitmap, Context context) 
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// A 10 dp border and a 1 dp corner radius. At a density factor of 2 these become 20 and 2
		// pixels.
		int borderSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
						.getDisplayMetrics());
		int cornerRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
						.getDisplayMetrics());
		// prepare canvas for transfer
		Paint paint = new Paint();
		
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// Clearing to transparent keeps pixels outside the rounded mask transparent after the
		// SRC_IN draw.
		canvas.drawARGB(0, 0, 0, 0);
		// The white fill works only as a mask. With SRC_IN, the next draw keeps the image just
		// where this shape is opaque.
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		// draw bitmap
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// draw border
		paint.setColor(Color.BLACK);
		// The paint still carries SRC_IN, so the black stroke lands only where the image already
		// has pixels. A stroke is centred on the shape's edge, so about half its width falls
		// outside the bitmap: a 20-pixel stroke leaves roughly 10 pixels of black along each side.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderSizePx);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		return output;
	}

	/**
	 * The font style, colour and size buttons choose which control shows in the edit panel. The
	 * effect and text buttons toggle the panel and swap their icons, and the OK button finishes
	 * the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Style and colour share the gallery and differ only in the adapter, which tells the item
		// click listener how to read a tap.
		case R.id.fstyle:
			sizeSeekBar.setVisibility(View.INVISIBLE);
			textLayout.setVisibility(View.INVISIBLE);
			gallery.setAdapter(fontStyleAdapter);
			gallery.setVisibility(View.VISIBLE);
			break;
			
		case R.id.fcolor:
			sizeSeekBar.setVisibility(View.INVISIBLE);
			textLayout.setVisibility(View.INVISIBLE);	
			gallery.setAdapter(fontColorAdapter);
			gallery.setVisibility(View.VISIBLE);
			break;
			
		// Size is the one option shown through the seek bar rather than the gallery.
		case R.id.fsize:
			textLayout.setVisibility(View.INVISIBLE);
			gallery.setVisibility(View.INVISIBLE);
			sizeSeekBar.setVisibility(View.VISIBLE);        
			break;
			
		// Tapping the effect button again while the effect gallery is open hides the panel; in any
		// other state the panel opens with the effect adapter.
		case R.id.effect:
			sizeSeekBar.setVisibility(View.INVISIBLE);
			// The text button is reset to its normal icon because effect mode and text mode
			// exclude each other.
			textButton.setImageResource(R.drawable.text_normal);
			if(gallery.getAdapter() == effectAdapter && editLayout.getVisibility() != View.INVISIBLE) {
				editLayout.setVisibility(View.INVISIBLE);
				effectButton.setImageResource(R.drawable.effect_normal);
	        }
	        else {
	        editLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.INVISIBLE);
			gallery.setAdapter(effectAdapter);
			gallery.setVisibility(View.VISIBLE);
			effectButton.setImageResource(R.drawable.effect_active);
	        }
			break;

		case R.id.text:
			effectButton.setImageResource(R.drawable.effect_normal);
	        // Text mode opens when either panel is hidden. fontColorAdapter is installed in
	        // advance, so the gallery holds colours once the colour button reveals it.
	        if(textLayout.getVisibility() == View.INVISIBLE || editLayout.getVisibility() == View.INVISIBLE) {
	        	gallery.setAdapter(fontColorAdapter);
				editLayout.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.INVISIBLE);
				sizeSeekBar.setVisibility(View.INVISIBLE);
				textLayout.setVisibility(View.VISIBLE);
				textButton.setImageResource(R.drawable.text_active);
	        	// If the caption is still the placeholder, in any letter case, the user is asked
	        	// for text straight away.
	        	if(text.equalsIgnoreCase("Enter Your Text")) {
	        		showTextDialog();
	        	}
	        }
	        else {
	        editLayout.setVisibility(View.INVISIBLE);
	        textButton.setImageResource(R.drawable.text_normal);
	        }
	        break;

			
		case R.id.oks:
			// The final strip contains no frame, because pieces only ever holds framed bitmaps
			// inside the touch and effect handlers' temporary compose calls.
			resultBitmap = composeStrip(pieces, text);
			// The next screen is started by action name, and finish() then removes this screen
			// from the back stack.
			Intent intent = new Intent("com.splitcamnew.Finish");
				startActivity(intent);
				overridePendingTransition(R.anim.slideinf, R.anim.slideoutf);
			finish();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Replaces the default back behaviour with a confirmation dialog; the activity closes only
	 * when Yes is chosen.
	 */
	@Override
	public void onBackPressed() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Do you really want to start over?");
		
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The capture screen is started before finish, so the user lands there instead of
				// on the previous screen.
				startOver();
				finish();
			}
		});

		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes only the dialog, and editing continues unchanged.
				alertDialog.cancel();
			}
		});
		alertDialog.show();
}

	
	/**
	 * Opens the Capture activity with a slide-up transition; finishing this activity is left to
	 * the caller.
	 */
	public final void startOver() {
		Intent intent = new Intent(getApplicationContext(), Capture.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slidein_up, R.anim.slideout_up);
	}

	/**
	 * Replaces currentPiece with the output of filter g and then runs ImageFilters.enhance and
	 * tint on that result. It needs currentPiece set by the caller and pieceWidth and pieceHeight
	 * set in onCreate, and its output always has the first piece's dimensions.
	 */
	public final void applyFilterOne() {
		g filter = new g();
		// The value from com.a.a.a.b.a.a(currentPiece) goes through the filter, and
		// Bitmap.createBitmap builds an ARGB_8888 bitmap of pieceWidth by pieceHeight from what
		// the filter returns.
		this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
		this.currentPiece = ImageFilters.enhance(currentPiece);
		this.currentPiece = ImageFilters.tint(currentPiece);
	}
	
	/**
	 * The same filter pass as applyFilterOne, without the enhance and tint steps.
	 */
	public final void applyFilterTwo() {
		g filter = new g();
		this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	public final void applyFilterThree() {
		// The filter is constructed with a byte argument of 0 and then used like the other
		// filters.
		a_2 filter = new a_2((byte) 0);
		this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	public final void applyFilterFour() {
		b_2 filter = new b_2();
		this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}

	/**
	 * Four setup calls run on the filter, in the order c, a, b, d, before it processes the piece.
	 */
	public final void applyFilterFive() {
		i filter = new i();
		filter.c();
        filter.a();
        filter.b();
        filter.d();
		this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	/**
	 * Two setup calls, a then b, run before the piece is processed.
	 */
	public final void applyFilterSix() {
		k filter = new k();
        filter.a();
        filter.b();
        this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	/**
	 * Setup calls a, e and f run in that order before the piece is processed.
	 */
	public final void applyFilterSeven() {
		com.a.a.a.f filter = new com.a.a.a.f();
        filter.a();
        filter.e();
        filter.f();
        this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	/**
	 * One setup call runs before the piece is processed, and the output is again sized to the
	 * first piece.
	 */
	public final void applyFilterEight() {
		com.a.a.a.d filter = new com.a.a.a.d();
        filter.a();
        this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	/**
	 * Used by gallery position 15. As with applyFilterEight, one setup call runs before the piece
	 * is processed.
	 */
	public final void applyFilterNine() {
		com.a.a.a.c filter = new com.a.a.a.c();
        filter.a();
        this.currentPiece = Bitmap.createBitmap(filter.a(com.a.a.a.b.a.a(currentPiece), pieceWidth, pieceHeight), 
				pieceWidth, pieceHeight, Config.ARGB_8888);
	}
	
	
	/**
	 * Caption size is the bar's progress plus 20, so progress 0 gives 20 and progress 30 gives 50.
	 * The bar is read directly, which gives the same value as the progress argument, and the
	 * update also runs for changes the user did not make.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		textPaint.setTextSize(sizeSeekBar.getProgress() + 20);
        composedBitmap = composeStrip(pieces, text);
		previewView.setImageBitmap(composedBitmap);
	}
	
	// called by the SeekBar once the user starts moving the slider
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	
    	// Applies the same update as onProgressChanged, so the caption matches the bar at the
    	// start of a drag.
    	textPaint.setTextSize(sizeSeekBar.getProgress() + 20);
    	
        composedBitmap = composeStrip(pieces, text);
		previewView.setImageBitmap(composedBitmap);        
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	
    	// Applies the same update once more when the drag ends.
    	textPaint.setTextSize(sizeSeekBar.getProgress() + 20);

        composedBitmap = composeStrip(pieces, text);
		previewView.setImageBitmap(composedBitmap);        
    }
    
    /**
     * Builds the caption dialog for id 50. For any other id nothing is built, and whatever
     * textDialog last held is returned, or null before the first build.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch(id){
    	case 50:
    		textDialog = new Dialog(this);
            // The title bar is removed before setContentView, as requestWindowFeature requires.
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            textDialog.setContentView(R.layout.custom_dialog);
            
            storyText = textDialog.findViewById(R.id.storytext);

            storyText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Touching the field clears its hint, so the user starts on an empty box.
					storyText.setHint("");	
				}
			});
            
            Button okButton = textDialog.findViewById(R.id.okdis);
            okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					String string = storyText.getText().toString();
					// Empty input keeps the current caption, and the dialog closes either way.
					if(storyText.getText().length() > 0) {
						text = string;
						composedBitmap = composeStrip(pieces, text);
						previewView.setImageBitmap(composedBitmap);
					}
					textDialog.dismiss();
				}
			});
            
            Button cancelButton = textDialog.findViewById(R.id.canceldis);
            cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					textDialog.dismiss();			
				}
			});
            
    		break;
    	}
    	return textDialog;
    }
    
    /**
     * Draws currentPiece over the pic1 drawable, scaled by matrix, in SCREEN mode and makes the
     * blend the new currentPiece. SCREEN lightens: each channel becomes 255 - (255 - a)(255 - b) /
     * 255, so two mid-grey values of 128 give about 192.
     */
    public final void overlayPic1(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.pic1);
        // The scale fits the drawable to the piece only when the drawable has pic1's dimensions,
        // because the matrix was computed from pic1.
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		// The piece is drawn at the origin without scaling, on top of the overlay already in the
		// bitmap.
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    
    /**
     * The same SCREEN blend as overlayPic1, using the pic2 drawable; gallery position 19 calls it.
     */
    public final void overlayPic2(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.pic2);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    
    /**
     * The same SCREEN blend as overlayPic1, using the pic3 drawable; gallery position 18 calls it.
     */
    public final void overlayPic3(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.pic3);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    
    /**
     * The same SCREEN blend as overlayPic1, using the pic4 drawable; gallery position 17 calls it.
     */
    public final void overlayPic4(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.pic4);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    
    /**
     * The same SCREEN blend as overlayPic1, using the pic5 drawable; gallery position 16 calls it.
     */
    public final void overlayPic5(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.pic5);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }

    /**
     * The same SCREEN blend as overlayPic1, using the e1 drawable scaled by the pic1-based matrix;
     * gallery position 21 calls it.
     */
    public final void overlayEffect1(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.e1);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    /**
     * The same SCREEN blend with the e2 drawable, for gallery position 22.
     */
    public final void overlayEffect2(){
		Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.e2);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
		overlayCanvas = new Canvas(bmOverlay);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
	    currentPiece = bmOverlay;
    }
    /**
     * The same SCREEN blend with the e3 drawable, for gallery position 23.
     */
    public final void overlayEffect3(){
    	Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.e3);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
    	overlayCanvas = new Canvas(bmOverlay);
    	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    	paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
    	overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
        currentPiece = bmOverlay;
        
    }
    /**
     * The same SCREEN blend with the e4 drawable, for gallery position 24.
     */
    public final void overlayEffect4(){
    	Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.e4);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
    	overlayCanvas = new Canvas(bmOverlay);
    	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    	paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
    	overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
        currentPiece = bmOverlay;
        
    }
    /**
     * The same SCREEN blend with the e5 drawable, for gallery position 25, the last effect the
     * gallery handler maps.
     */
    public final void overlayEffect5(){
    	Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.e5);
        overlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
        Bitmap bmOverlay = overlay.copy(overlay.getConfig(), true);
    	overlayCanvas = new Canvas(bmOverlay);
    	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    	paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
    	overlayCanvas.drawBitmap(currentPiece, new Matrix(), paint);
        currentPiece = bmOverlay;
        
    }

}
