package com.lordeto.soundoscilloscope;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class Graph extends View
{
	// Graph display modes 
	public static final int VIEW_MODE_OSCILL = 0;
	public static final int VIEW_MODE_DB = 1;
	public static final int VIEW_MODE_FFT = 2;
	
	// Units 
	public static final int Y_UNIT_PT = 0;
	public static final int Y_UNIT_DB = 1;

	private static final int TIME_MIN = 100;  // usec, range start for oscillograph
	private static final int TIME_MAX = 1000000; // usec, range end for oscillograph
	private static final int SCALE_MIN = 10;  // minimum amplitude scale
	private static final int SCALE_MAX = 10000; // maximum amplitude scale
	private static final int BUFF_SIZE = 1000000;  //size of data buffer
	private static final int ROW = 10;   // Number of horisontal divisions (by DY)
	private static final int COL = 10;   // Number of vertical divisions   (by DX)
	private static final int TEXT_ROW = 1; // extra number of horisontal divisions (by DY)
	private static final int TEXT_COL = 1; // extra number of vertical divisions (by DX)
	private final int BUFF_COUNT = 32;  
	
	private Context mContext;
	private AttributeSet mAttrSet;  
	private Point pt, ptE;				// begin/end of current line segment while drawing
	private Paint paint;				// drawing paint
	private Rect rSrc, rDst;			// transfer area coordinates
	private FFT fft;					// instance of FFT class
	private boolean bFirstDraw;			// =true for initial drawing 
	private boolean reDrawBack;			// =true - background redraw required
	private float canvasHeight = 0;
	private float canvasWidth = 0; 
	private int viewMode;				// defines the type of presentation
	private Typeface fontComic; 
	private Canvas mCanvas;				// Canvas for frame drawing
	private Bitmap mBitmap;				// Bitmap for frame drawing
	private Bitmap mImgBitmap;			// bitmap for background drawing
	private Canvas tC;					// Canvas for background drawing
	private Paint mBitmapPaint;			// paint for bitmap transfer
	public int timeShift;				// Graph offset along X-axis 
	public int ampShift;				// Graph offset along Y-axis for oscilloscope	
	private float rms;					// rms value of signal   	
	private boolean pause;				// =true, if display paused
	private int startPtBuffer;			// point to begin of data in buff[]
	private int endPtBuffer;			// point to end of data in buff[]	
	
	public int timeScale;				// time per division, usec
	public int ampScale;				// amplitude per division
	public int sizeFFTwnd;				// FFT window size
	private int point=0;  // Counter of data buf index for DrawCount()
	private float bitRate; // given sample rate 
	private int xMin,yMin,xMax,yMax; // maximums and minimums for coordinates 
	private int dX,dY,yAxis; // current increment value of X and Y divisions , Y coordinate for X axis   	
	private float scaleX,scaleY; // current scaling factor 
	private short buff[]=new short[BUFF_SIZE]; // circular buffer of samples
	
	public Graph (Context context, AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context;
		mAttrSet = attrs;
		pt = new Point(); 
		ptE = new Point();
		paint = new Paint();
		rSrc = new Rect(); rDst = new Rect();
		fft = new FFT();
		bFirstDraw = true;
		reDrawBack = true;
		canvasHeight = 0; canvasWidth = 0;
		viewMode = VIEW_MODE_OSCILL ;
		mCanvas=null;
		mBitmap=null;
		mImgBitmap=null;
		mBitmapPaint=null;
		timeShift = 0;
		timeScale = TIME_MAX;
		timeScaleMem = TIME_MAX;
		ampShift = 0;
		ampScale = SCALE_MAX;
		rms=0;
		pause=false;
		startPtBuffer = 0;
		endPtBuffer = 0;
		sizeFFTwnd = 4096;
		point = 0;
		bitRate = 44100;
		xMin = 0; yMin = 0;
		xMax = 10; yMax = 10;
		yAxis = 0;
		// initialize data array 
		for (int i=0; i<BUFF_SIZE; i++)  
			buff[i]=0;
      	this.detector = new GestureDetector(mContext, new MyGestureListener());
	}
	
	@Override
	protected void onDraw(Canvas canvas) // frame redraw
	{	
		// If the new size of the viewing area,  we will redraw the background cords and specified parameters.
		if ((canvasWidth != this.getWidth()) || (canvasHeight != this.getHeight())) bFirstDraw = true;
		if (bFirstDraw) 
		{
			canvasWidth = this.getWidth();
			canvasHeight = this.getHeight();
			mBitmap = Bitmap.createBitmap((int)canvasWidth, (int)canvasHeight, Bitmap.Config.ARGB_8888);
			mImgBitmap = Bitmap.createBitmap((int)canvasWidth, (int)canvasHeight, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			tC = new Canvas(mImgBitmap);
			rSrc.left = 0; rSrc.top = 0;
			rSrc.right = mImgBitmap.getWidth();
			rSrc.bottom = mImgBitmap.getHeight();
			rDst.left = 0; rDst.top = 0;
			rDst.right = (int)canvasWidth;
			rDst.bottom = (int)canvasHeight;
			bFirstDraw = false;
			reDrawBack = true;
		}

		if (reDrawBack) // redraw coordinate axis
		{
			tC.drawColor(0xFF000000);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);

			paint.setTypeface(fontComic);
			paint.setColor(Color.GRAY);
			paint.setTextSize(canvasHeight / 6);
			paint.setTextAlign(Paint.Align.CENTER);
			// The extra column and row leave space for the axis labels; the grid starts one dX in
			// from the left.
			dX = (int)(canvasWidth / (COL + TEXT_COL));  	 // width column increments
			dY= (int)(canvasHeight / (ROW + TEXT_ROW)); 	 // Y row increments
			xMin = dX; yMin = 2; 							 // left coordinate
			xMax = dX + COL * dX;									 // right coordinate
			yMax = 2 + ROW * dY;								 // bottom coordinate
			yAxis = (yMax+yMin)/2;									 // zero line

			// axis
			paint.setStrokeWidth(3); 
			if ( viewMode == VIEW_MODE_OSCILL )			// draw horizontal zero line
				tC.drawLine(xMin, yAxis, xMax, yAxis, paint);
			else 										// draw horizontal down line
				tC.drawLine(xMin, yMax, xMax, yMax, paint);
			
			paint.setStrokeWidth(1); 
			for (int i=0;i<=ROW/2; i++)
			{  // lines below and above the zero line
				tC.drawLine(xMin, yAxis + i * dY,	xMax, yAxis + i * dY, paint);
				tC.drawLine(xMin, yAxis - i * dY,  xMax, yAxis - i * dY, paint);
			}

			int step=10;
			if (viewMode==VIEW_MODE_FFT) {// logarithmic horizontal axis for FFT presentation
				float xl; int xx;
				for (int i=50; i<=20000; i+=step) {
					// Frequencies 50 Hz to 20 kHz are spread over the plot width by log10. The
					// tick step grows tenfold after 100, 1000 and 10000 Hz, giving ten lines per
					// decade.
					xl = (float) ((xMax-xMin)/(Math.log10(20000) - Math.log10(50))); 
					xx = (int)(dX + xl * (Math.log10(i) - Math.log10(50)));
					tC.drawLine(xx, yMin, xx, yMax, paint);
					if ((i == 100) || (i==1000) || (i==10000)) {step*=10;}
				}
			} else {  // vertical scale
				for (int i=0; i<= COL; i++)
				{
					tC.drawLine(dX + i * dX, yMin, dX + i * dX, yMax, paint);
				}
			}
			
			// display axis scale in time units 
			switch (viewMode) {
				case VIEW_MODE_DB: 
					drawAxisDB ();
				break;
				case VIEW_MODE_FFT: 
					drawAxisFFT ();
				break;
				case VIEW_MODE_OSCILL:
					drawAxisOscill ();
				break;
			}				
			
			scaleX = (float)dX/timeScale;
			scaleY = (float)dY/ampScale;

			// Sample count covering the ten visible divisions: dX*COL/scaleX is COL*timeScale in
			// usec, times bitRate/1e6. Example: timeScale 1000 usec, 44100 Hz gives 10000 usec *
			// 0.0441 = 441 samples. DrawCount wraps its write index at this value, so it also
			// bounds the circular part of buff[].
			sizeBufferUse = (int) ((dX * COL / scaleX ) * bitRate / TIME_MAX );  		 					
		
			reDrawBack=false;
			if (pause) {
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize ((float) (dY * 1.5));
				paint.setColor(Color.RED);
				DrawString("Paused", tC, (int)(canvasWidth/2) ,(int)(paint.getTextSize()));				
				// While paused the sample count is frozen at the value saved on pause, so changing
				// the time scale does not move the wrap point of data already captured.
				sizeBufferUse = sizeBufferMem;
			}
			if ((viewMode == VIEW_MODE_FFT) && (timeShift != 0)){
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize (dY);
				paint.setColor(Color.YELLOW);
				DrawString(String.format("Time= + %.4f S", (double)timeShift/TIME_MAX), tC, xMin, (int)(paint.getTextSize()));
				
			}
		}

		
		// The cached background is copied first, so the trace is drawn on top and the grid is
		// redrawn only when reDrawBack is set.
		mCanvas.drawBitmap(mImgBitmap, rSrc, rDst, mBitmapPaint);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GREEN);
		
		// draw selected data array
		switch (viewMode) {
			case VIEW_MODE_OSCILL:
				drawOscill();
			break;
			case VIEW_MODE_FFT:
				drawFFT();
			break;
			case VIEW_MODE_DB:
				drawDB();
			break;
		}
		
		rms=0;
		for (int i =startPtBuffer; i< endPtBuffer ; i++) 
			rms += Math.abs(buff[i])*Math.abs(buff[i]);
		// RMS is taken over the samples drawn in the last frame. If none were drawn the division
		// is 0/0 and the text shows NaN; all-zero data gives minus infinity.
		rms =  (float)(Math.log10(Math.sqrt(rms/(endPtBuffer - startPtBuffer)))*20);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize (dY);
		paint.setColor(Color.GREEN);
		DrawString(String.format("RMS : %.1f dB   ", rms), mCanvas,
				xMax , (int)(paint.getTextSize()));
		if (viewMode == VIEW_MODE_FFT) {
			paint.setTextSize ((float) (dY * 0.7));
			paint.setColor(Color.YELLOW);
			DrawString(String.format("FFTwnd=%d    df=%.1f Hz    dT=%.4f S  ", 	sizeFFTwnd ,bitRate/sizeFFTwnd,
				sizeFFTwnd/bitRate ), mCanvas, xMax , dY *2);
 		}
		canvas.save();
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint); //draw the mBitmap
		canvas.restore();
	}	
	// --- Axis Drawings ---  
	
	// time coordinate axis. legend
	void drawAxisOscill () { 
		float val, cycleTime;	
		int yy, xx;  
		int i;
		String strStatus;
		
		paint.setTextSize ((float) (0.8 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE); 
		if (timeScale < 1000) {
			val = timeScale;
			cycleTime = val;
			strStatus = getResources().getString(R.string.uS);
		} else
			if (timeScale < 1000000) {
				val = (float) (timeScale / 1000.0);  // cycle time in ms.
				cycleTime = val;
				strStatus = getResources().getString(R.string.mS);
			}else {
				val = (float) (timeScale / 1000000.0);  // time in S.
				cycleTime = val;
				strStatus = getResources().getString(R.string.S);
			}
		yy =  (int)(yMax + 0.7*dY);
		xx = xMin + dX;
		paint.setTextSize ((float) (0.7 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		for (i=1; i<COL; i++) {
			val = i*cycleTime; 
			DrawString(String.format("%.0f",val), tC, xx, yy);
			xx += dX;
		}
		// actual time unit legend
		paint.setTextAlign(Paint.Align.RIGHT);
		DrawString(strStatus, tC, xx, yy);
		// time offset display 
		strStatus = (timeShift==0)?"0" : String.format ("%.3f S" , (double)timeShift/1E6);
		if (timeShift != 0) {  // offset time highlighted in yellow
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.YELLOW);
		}
		DrawString(strStatus, tC, xMin, yy);
		// draw amplitude scale
		float vol=0;
		xx=xMin;
		yy = (int) (yMin+0.7*dY/2 + dY);
		paint.setTextAlign(Paint.Align.RIGHT);
    	paint.setTextSize ((float) (0.6 * dY));
    	// Labels go every second grid line from the top. With ampScale 100 and ROW 10 they read
    	// +400, +200, then -ampShift at the zero line, then -200, -400.
    	vol = ampScale*ROW/2-ampScale; 
    	float delta = ampScale*2;
    	for (i=0;i<5;i++) {
    		if (vol != 0) {
    			paint.setColor(Color.WHITE);
    			strStatus = String.format("%+.0f ", vol);
    		} else {
				if (ampShift != 0) {  // offset amplitude highlighted in yellow
					paint.setColor(Color.YELLOW);
				}
    			strStatus = String.format("%.0f ", (float)-ampShift );
    		}
    		DrawString(strStatus, tC, xx, yy);
    		yy += 2*dY;
    		vol -= delta;
    	}
	}

	void drawAxisDB () { 
		float val;	
		int yy, xx;  
		int i;
		String strStatus;
		
		paint.setTextSize ((float) (0.8 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE); 
		if (timeScale < 1000) {
			val = timeScale;  // cycle time in us.
			strStatus = getResources().getString(R.string.uS);
		} else
			if (timeScale < 1000000) {
				val = (float) (timeScale / 1000.0);  // cycle time in ms.
				strStatus = getResources().getString(R.string.mS);
			}else {
				val = (float) (timeScale / 1000000.0);  // time in S.
				strStatus = getResources().getString(R.string.S);
			}
		yy =  (int)(yMax + 0.7*dY); 
		xx = xMin + dX;
		paint.setTextSize ((float) (0.7 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		for (i=1; i<COL; i++) {
			DrawString(String.format("%.0f",i*val), tC, xx, yy);
			xx += dX;
		}
		// actual time unit legend
		paint.setTextAlign(Paint.Align.RIGHT);
		DrawString(strStatus, tC, xx, yy);
		// time offset display 
		strStatus = (timeShift==0)?"0" : String.format ("%.3f S" , (double)timeShift/1E6);
		if (timeShift != 0) {  // offset time highlighted in yellow
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.YELLOW);
		}
		DrawString(strStatus, tC, xMin, yy);
		// draw level in db
		xx=xMin;
		yy = (int) (yMax+0.7*dY/2 - dY);
		paint.setTextAlign(Paint.Align.RIGHT);
    	paint.setTextSize ((float) (0.6 * dY));
    	paint.setColor(Color.WHITE);
    	val = 10; 
    	for (i=1;i<ROW;i++) {
			DrawString(String.format("%d ", (int)val), tC, xx, yy);
    		yy -= dY;
    		val += 10;
    	}
    	paint.setTextAlign(Paint.Align.LEFT);
    	DrawString("  dB", tC, 0, yMin+dY);
	}

	void drawAxisFFT () { // logarithmic scale for frequency domain !
		int xx, yy;	
		int i;
		paint.setTextSize ((float) (0.8 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE); 

		yy =  (int)(yMax + 0.7*dY);
		paint.setTextSize ((float) (0.7 * dY));
		paint.setTextAlign(Paint.Align.CENTER);
		float sc = (float) ((xMax-xMin)/(Math.log10(20000) - Math.log10(50)));
		i=50;
		int step = 10;
		int val = 0;
		while (i<=10000) // logarithmic scale for FFT
		{
			// Tick labels skip ahead at 60, 400 and 3000 so only a few labels per decade are
			// printed and neighbours do not overlap.
			if (i==60) {
				 i += step * 4;
				 step *= 10;
			}	
			if (i==400) { 
				 i += step * 6;
				 step *= 10;
			}
			if (i==3000) {
				i += step * 7;
				step *= 10;
			}	
			xx = (int) (dX + sc * (Math.log10(i) - Math.log10(50))) ;
			DrawString(String.format("%d", i), tC, xx, yy);
			i+=step;
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		DrawString(getResources().getString(R.string.Hz), tC, xMax-5, yy);

		xx=xMin;
		yy = (int) (yMax+0.7*dY/2 - dY);
		paint.setTextAlign(Paint.Align.RIGHT);
    	paint.setTextSize ((float) (0.6 * dY));
    	paint.setColor(Color.WHITE);
    	val = 0; 
    	for (i=1;i<ROW;i++) {
			DrawString(String.format("%d ", val), tC, xx, yy);
    		yy -= dY;
    		val += 10;
    	}
    	paint.setTextAlign(Paint.Align.LEFT);
    	DrawString("  dB", tC, 0, yMin+dY);

	}
	
	// draw oscillogram
	void drawOscill() {
		int i; 
		float value, offs;
		float pPoint;
		float pPointBottom;

		// Horizontal offset in usec converted to a sample index; this assumes
		// timeShift*bitRate/1e6 stays inside buff[].
		startPtBuffer = (int) (timeShift * bitRate/1E6);
		pt.x = xMin;
		// Samples are negated because y grows downwards, so positive values stand above the zero line.
		pt.y = (int) (yAxis + (-buff[startPtBuffer]-ampShift) * scaleY);  
		if (pt.y < yMin) pt.y = yMin; else
		if (pt.y > yMax) pt.y = yMax;

		ptE.x = pt.x; ptE.y=pt.y;	
		i = startPtBuffer + 1; 
		// Pixels per sample: scaleX*1e6/bitRate. At 1000 usec/div, dX 100 and 44100 Hz this is
		// about 2.27, so each sample gets its own segment; below 1 several samples share one pixel
		// column.
		float pixelsPerSample = scaleX / bitRate * TIME_MAX;  
		while (ptE.x < xMax && i < sizeBufferUse)
		{ 
			if(pixelsPerSample >= 1 )     //draw line
			{
				ptE.x = xMin + (int)((i - startPtBuffer) * pixelsPerSample);
				ptE.y =  (int) (yAxis + (-buff[i]-ampShift) * scaleY);   // every point
				i++;
				if (ptE.y<yMin) ptE.y=yMin; else
				if ( ptE.y > yMax) ptE.y=yMax; else
				{
					mCanvas.drawLine(pt.x,pt.y,ptE.x,ptE.y,paint);
				}
			}else {  // draw column
				ptE.x+=1;
				pPoint=-32768;  // max point, starts from lowest value
				pPointBottom = 32768;  // min point, starts from highest value

				// Each column takes the samples that fall on its pixel and keeps their max and min;
				// setting offs to 100000 ends the loop once the used part of the buffer is exhausted.
				int num = (int)((ptE.x-xMin)/pixelsPerSample) + 1 - (i-startPtBuffer); // samples on this pixel
				for(offs=0;offs<num;offs++) // aggregate over full column
				{
					value=-buff[i];
					if( pPoint<value ) pPoint=value;
					if ( pPointBottom>value ) pPointBottom=value;
					i++;
					if(i>=sizeBufferUse) offs=100000;
				}
				pPoint = (int) (yAxis + (pPoint-ampShift)*scaleY);
				pPointBottom = (int) (yAxis + (pPointBottom-ampShift)*scaleY); 
				if (pPoint<yMin) pPoint=yMin; else
					if (pPoint > yMax) pPoint=yMax;
				if (pPointBottom<yMin) pPointBottom=yMin; else
					if (pPointBottom > yMax) pPointBottom=yMax;
				// The connecting segment goes to the far end of the column (top when coming from
				// below, bottom when coming from above), so the trace stays continuous between
				// columns.
				if ( pt.y<pPointBottom)
					ptE.y=(int)pPoint;  // downwards
				else if ( pt.y>pPoint)
					ptE.y=(int)pPointBottom;  //upwards
				mCanvas.drawLine(ptE.x,pPointBottom,ptE.x,pPoint,paint);
				mCanvas.drawLine(pt.x,pt.y,ptE.x,ptE.y,paint);
			}
			pt.x = ptE.x; pt.y = ptE.y;
		}
		endPtBuffer = i;
	}
	
	void drawDB() {
		int i; 
		float value; 
		float pPoint;
		float zoom;

		startPtBuffer = (int) (timeShift * bitRate/1E6);
		// zoom is pixels per decade: 20 dB per decade spread over 20% of the plot height, so a
		// full-scale 32767 sample (about 4.5 decades) rises roughly 90% of the height.
		zoom = (yMax - yMin)*20/100; // 20 db = divider 
		pt.x = xMin;
		pt.y = yMax;
		// Zero samples are skipped because log10(0) is negative infinity; they are drawn at the
		// bottom line.
		if (buff[startPtBuffer] != 0)
			pt.y -= (int) (zoom * Math.log10(Math.abs(buff[startPtBuffer])));  
		if (pt.y<yMin) pt.y=yMin; else
		if (pt.y > yMax) pt.y=yMax;

		ptE.x = pt.x; ptE.y=pt.y;	
		i=startPtBuffer+1; 
		float pixelsPerSample = scaleX / bitRate * TIME_MAX;
		while (ptE.x < xMax && i < sizeBufferUse)
		{ 
			if(pixelsPerSample >= 1 )     //draw line
			{
				ptE.x = xMin + (int)((i - startPtBuffer) * pixelsPerSample);
				ptE.y = yMax;
				if (buff[i] != 0)
					ptE.y -= (int) (zoom * Math.log10(Math.abs(buff[i])));   // every point
				i++;
				if (ptE.y<yMin) ptE.y=yMin; else
				{
					mCanvas.drawLine(pt.x,pt.y,ptE.x,ptE.y,paint);
				}
			}else {  // draw column
				ptE.x+=1; 
				int offs;
				float k=0;
				int num = (int)((ptE.x-xMin)/pixelsPerSample) + 1 - (i-startPtBuffer); // samples on this pixel
				for(offs=0;offs<num;offs++) // aggregate over full column
				{   // rms value
					k +=  Math.abs(buff[i]) * Math.abs(buff[i]);
					i++;
					if(i>=sizeBufferUse) offs=100000;
				}
				k = (float) Math.sqrt(k/num);
				// Adding 1 keeps the log argument at least 1, so a silent column maps to 0 dB, not
				// minus infinity.
				value = (int) (zoom * Math.log10(k+1));
				pPoint = yMax - value; 
				if (pPoint<yMin) pPoint=yMin; 
				ptE.y=(int)(pPoint);  
				mCanvas.drawLine(pt.x,pt.y,ptE.x,ptE.y,paint);
			}
			pt.x = ptE.x; pt.y = ptE.y;
		}
		endPtBuffer = i;
	}
	
	void drawFFT() {  // frequency domain drawing (Y axis in DB , X axis - frequency)
		int i; 
		int fftN;    // windows size 
		float bitPerStep;
		int xx; 
		int xlast;
		int ylast;
		int x1;
		int y1;
		float step;

		// Window length grows with the time scale and is capped at 4096 samples. Example: 5000
		// usec at 44100 Hz gives 2205 samples.
		fftN = (int)(timeScale*bitRate/100000);   // FFT window size
		if (fftN > 4096) fftN = 4096; // limit for windows wize

		if (pause)   //  FFT paused
		{
			i = (int) (timeShift * bitRate/1E6); // time offset
		} else  // not paused
		{
			i = point - fftN;
			// When live, the window ends at the write index, so it holds the newest samples; near
			// the start of the buffer it begins at 0 instead of wrapping.
			if (i < 0) i = 0;  // window would pass the start of the buffer
		}
		// The actual window size comes back from SetArray, and the frequency step and bin count
		// below are based on it, not on fftN.
		sizeFFTwnd = fft.SetArray(buff , i, (short) fftN);  // FFT windws 
		// FFT transformation 
		fft.FFTransformation();  // direct FFT

		bitPerStep = bitRate/sizeFFTwnd;
		float xl = (float) ((xMax-xMin)/(Math.log10(20000) - Math.log10(50))); // logarithmic scale 
		double dB;
		float val = 0.1f; 
		float ff;
		xlast=-1;
		x1=xMin;
		step = (yMax - yMin) * 20 / 100;
		ylast = yMax;
		// Only the first half of the bins is drawn. Several bins can land on one x pixel; val
		// keeps their peak, and a segment is drawn only when the pixel changes. Bin 0 gives
		// log10(0), so its x is far off-screen and it is dropped by the range check.
		for (i=0; i < sizeFFTwnd/2; i++) {
			xx = xMin + (int)(xl * (Math.log10(i * bitPerStep) - Math.log10(50)));
			ff=fft.z[i];
			if (val < ff) val = ff ; 
			if (xlast != xx) {
				// The 0.5 offset lifts the curve so a magnitude of 1/sqrt(10) sits on the bottom
				// line; val starts at 0.1 so empty pixels never take a log of zero.
				dB = step * (Math.log10(Math.sqrt(val)) + 0.5);
				y1 =(int) (yMax - dB); 
				if ((xx >= xMin) && (xx <= xMax)) {
					if (y1 > yMax) {y1 = yMax;} else {if (y1 < yMin) y1 = yMin;};
					if (xlast == -1) ylast=y1;
					mCanvas.drawLine(x1, ylast, xx, y1, paint);
					x1=xx;
				} 
				ylast=y1; xlast=xx; val=0.1f;
			} 
			
		} 
	}	
	
// Drawing string with stored position parameters, returns boundary of drawn string	
	Rect DrawString(String str, Canvas cv, int x, int y) {
		Rect union = new Rect();
		paint.getTextBounds(str, 0, str.length(), union);
		union.left=x;
		switch (paint.getTextAlign()) {
			case RIGHT:
				// getTextBounds measures from 0, so right is the text width; the box is moved left
				// by all or half of it to match the alignment.
				union.left -= union.right;
			break;
			case CENTER:
				union.left -= union.right/2;
				break;
			default : 
				break;
		}
		union.bottom = y;
		union.top += union.bottom; 
		union.right += union.left;
		cv.drawText(str, x, y, paint);
		return union;
	}
	
	//sample rate setting  
	void setBitRate(int newrate) {
		bitRate = newrate;
		reDrawBack = true;  
		invalidate(); // redraw
	}
	// diaplay mode
	void setViewMode(int mode) {
		viewMode = mode;
		reDrawBack = true;  
		invalidate();
	}

	int getViewMode() {
		return viewMode;
	}
	// pause state request
	boolean getPauseState() {
		return pause;
	}
	private int sizeBufferUse;
	private int sizeBufferMem;
	// pause / release
	void setPauseState(boolean pauseState) {
		pause = pauseState;
		if (!pause) {
			// Resuming fills the buffer with 1 rather than 0, so the dB trace shows no log10(0)
			// gaps and writing starts again at 0.
			for (int i=0; i<BUFF_SIZE; i++)  
				buff[i]=1;
			point = 0;
			timeShift = 0;
		} else {
			timeScaleMem = timeScale;
			// The scale and sample count in use at pause are kept, so scrolling cannot go past the
			// data that was captured.
			sizeBufferMem = sizeBufferUse;
		}
		reDrawBack = true;  
		invalidate();
	}

	public int timeScaleMem; // memorized time range
	// time divisions change
	void incTimeScale() {
		switch (timeScale) {
			case TIME_MIN:timeScale = 200;break;
			case 200:timeScale = 500;break;	
			case 500:timeScale = 1000;break;
			case 1000:timeScale = 2000;break;
			case 2000:timeScale = 5000;break;
			case 5000:timeScale = 10000;break;
			case 10000:timeScale = 20000;break;
			case 20000:timeScale = 50000;break;
			case 50000:timeScale = 100000;break;
			case 100000:timeScale = 200000;break;
			case 200000:timeScale = 500000;break;
			case 500000:timeScale = TIME_MAX;break;
			case TIME_MAX:timeScale = 2000000;break;
			// The largest step, 2 s per division, is beyond TIME_MAX; any unlisted value jumps to
			// it.
			case 2000000: timeScale = 2000000;break;
			default:
				timeScale = 2000000;
		} 
		reDrawBack = true;  
		invalidate();
	}

	void decTimeScale() {
		switch (timeScale) {
			case 200:timeScale = TIME_MIN;break;
			case 500:timeScale = 200;break;	
			case 1000:timeScale = 500;break;
			case 2000:timeScale = 1000;break;
			case 5000:timeScale = 2000;break;
			case 10000:timeScale = 5000;break;
			case 20000:timeScale = 10000;break;
			case 50000:timeScale = 20000;break;
			case 100000:timeScale = 50000;break;
			case 200000:timeScale = 100000;break;
			case 500000:timeScale = 200000;break;
			case TIME_MAX:timeScale = 500000;break;
			case 2000000:timeScale = TIME_MAX;break;
			case TIME_MIN:timeScale = TIME_MIN;break;
			default:
				// Any value not in the table falls back to the smallest scale.
				timeScale = TIME_MIN;
		} 
		reDrawBack = true;  
		invalidate();
}

	void decScale() { // amplitude divisions decrement 
		switch(ampScale) {
			case SCALE_MIN: ampScale=20;break;
			case 20: ampScale=50;break;
			case 50: ampScale=100;break;
			case 100: ampScale=200;break;
			case 200: ampScale=500;break;
			case 500: ampScale=1000;break;
			case 1000: ampScale=2000;break;
			case 2000: ampScale=5000;break;
			case 5000: ampScale=SCALE_MAX;break;
			default:
				ampScale=SCALE_MAX;
		}
		reDrawBack = true;   
		invalidate();
	}
	
	void incScale() { 
		switch(ampScale) {
			case 20: ampScale=SCALE_MIN;break;
			case 50: ampScale=20;break;
			case 100: ampScale=50;break;
			case 200: ampScale=100;break;
			case 500: ampScale=200;break;
			case 1000: ampScale=500;break;
			case 2000: ampScale=1000;break;
			case 5000: ampScale=2000;break;
			case SCALE_MAX: ampScale=5000;break;
			default:
				ampScale=SCALE_MIN;
		}
		reDrawBack = true;  
		invalidate();
	}
	
	void DrawCount( short input[], int count) {  // put new samples to buff[] instead of the oldest ones
		if (!pause) {
			for(int i=0; i< count; i++)
			{
				buff[point] = input[i] ;
				point++;
				// The write index wraps at the visible sample count, so buff[] acts as a circular
				// buffer of exactly one screen of samples.
				if(point>=sizeBufferUse) point=0;
			}
		invalidate();  // frame redraw
		}
	}

// touch handling 		
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.detector.onTouchEvent(event);
        return true;
    }

	private final GestureDetector detector;
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    	@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    		// A drag along the bottom two rows while paused scrolls in time. The new offset is
    		// accepted only while it stays within ten of the saved divisions minus one current
    		// division, and it never drops below 0.
    		if ( ((e1.getY() > yMax - 2 * dY) && (e2.getY() > yMax - 2 * dY)) && pause ) {
    			int time = timeShift + (int)(distanceX / scaleX) ;  // time offset
    			if (time < 0) time = 0;
    			if (time < ( timeScaleMem * 10) - timeScale ) {
    				timeShift = time;
    			}
    		} else { 
        		if (viewMode == VIEW_MODE_OSCILL) {
        			// Vertical drag moves the oscilloscope trace, limited to plus or minus 40000
        			// units, which is wider than the 16-bit sample range.
        			ampShift += (int) (distanceY / scaleY);    // graph vetrical offset  
        			if (ampShift > 40000) ampShift = 40000; else 
        				if (ampShift < -40000) ampShift = -40000;
        		}
    		}
    		reDrawBack = true;
    		invalidate();
            return true;
    	}
    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }
    	
    	@Override
        public boolean onDoubleTapEvent(MotionEvent e1) {
    		// A double tap resets both offsets.
    		ampShift = 0;
    		timeShift = 0;
    		reDrawBack = true;
    		invalidate();
    		return true;
        }

    }
	
}
