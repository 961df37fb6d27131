/*
 * A home-screen clock that shows hours and minutes as four digit images, plus a date line, all fed
 * by a DigitalTime instance. DigitalTime's callback runs updateDigitalTime, which fills the digit
 * images and the currentTime array. onMeasure then reads that array to narrow any digit that is 1.
 * Attaching to and detaching from a window turn the broadcast receivers on and off, while
 * startAutoUpdate and stopAutoUpdate only decide whether those broadcasts refresh the display. The
 * click handlers cast the context to LauncherApplication, so the widget must be built with that
 * context.
 */
package com.drarevan.launcher.initwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;

import java.io.InputStream;

public class ClockWidget extends LinearLayout implements View.OnClickListener{

    /**
     * Kept for the click handlers, which need it to be the LauncherApplication.
     */
    private Context mContext;
    /**
     * Ensures the receivers are registered once per attach and unregistered only if they were
     * registered.
     */
    private boolean mAttached = false;
    private TextView dateText;

    private ImageView hour1, hour2, timeDot, minute1, minute2;
    /**
     * Index i holds the drawable for digit i, so a parsed digit selects its image directly.
     */
    private int[] timesImageId;
    /**
     * Holds the two hour digits and then the two minute digits; onMeasure uses them to give a 1
     * its narrower width.
     */
    private int[] currentTime;

    private DigitalTime digitalTime;

    public ClockWidget(Context context) {
        super (context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
        View mainView=LayoutInflater.from(context).inflate( R.layout.widget_clock ,  null);
        addView(mainView);
        timesImageId = new int[] {
                    R.drawable.time_0, R.drawable.time_1, R.drawable.time_2, R.drawable.time_3,
                    R.drawable.time_4, R.drawable.time_5, R.drawable.time_6, R.drawable.time_7,
                    R.drawable.time_8, R.drawable.time_9
            };
        currentTime = new int[4];
        hour1 = (ImageView) mainView.findViewById(R.id.hour1);
        hour2 = (ImageView) mainView.findViewById(R.id.hour2);
        timeDot = (ImageView) mainView.findViewById(R.id.timedot);
        minute1 = (ImageView) mainView.findViewById(R.id.minute1);
        minute2 = (ImageView) mainView.findViewById(R.id.minute2);
        Typeface mCustomFontType=Typeface.createFromAsset(context.getAssets(),"fonts/texgyreadventor-regular.otf");
        dateText=(TextView) mainView.findViewById(R.id.date);
        // This size is only a starting value, because onMeasure resets it from the measured
        // height.
        dateText.setTextSize(30);
        dateText.setTextColor(Color.rgb(255, 255, 255));
        dateText.setShadowLayer(4, 0, 2, Color.GRAY);
        dateText.setTypeface(mCustomFontType);
        digitalTime = new DigitalTime(context);
        // The callback is set before any broadcast can arrive, because DigitalTime calls it
        // without a null check.
        digitalTime.onTimeUpdate = new DigitalTime.TimeUpdate() {
            @Override
            public void update() {
                updateDigitalTime();
            }
        };
        // Fills the digits and currentTime before the first measure and before any minute tick.
        updateDigitalTime();
        hour1.setOnClickListener(this);
        hour2.setOnClickListener(this);
        timeDot.setOnClickListener(this);
        minute1.setOnClickListener(this);
        minute2.setOnClickListener(this);
        dateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LauncherApplication)mContext).getLauncher().startCalendarActivity();
				
			}
		});
    }

    /**
     * Re-enabling updates also resets DigitalTime's calendar to the default time zone, and the
     * time is refreshed at once because minutes may have passed while updates were off.
     */
    public void startAutoUpdate(){
        digitalTime.setAutoUpdateTime(true);
        updateDigitalTime();
    }
    
    /**
     * The receivers stay registered; ticks are just ignored until startAutoUpdate runs.
     */
    public void stopAutoUpdate(){
        digitalTime.setAutoUpdateTime(false);
    }
    
	private void updateDigitalTime(){   
		try{
			// The "HH:mm" text is split into characters, so indices 0 and 1 are the hour digits,
			// index 2 is the colon and indices 3 and 4 are the minute digits. For example, "09:41"
			// gives 0, 9, 4, 1.
			String time_Data[] = digitalTime.getCurrentTimeText().split("");
		
			int hTime1 = Integer.parseInt(time_Data[0]);//h1
			int hTime2 = Integer.parseInt(time_Data[1]);//h2
			int minuteTime1 = Integer.parseInt(time_Data[3]);//minute1
			int minuteTime2 = Integer.parseInt(time_Data[4]);//minute2
			currentTime[0] = hTime1;
			currentTime[1] = hTime2;
			currentTime[2] = minuteTime1;
			currentTime[3] = minuteTime2;
			dateText.setText(digitalTime.getCurrentDateText());
			hour1.setImageBitmap(readBitMap(mContext, timesImageId[hTime1]));
			hour2.setImageBitmap(readBitMap(mContext, timesImageId[hTime2]));
			minute1.setImageBitmap(readBitMap(mContext, timesImageId[minuteTime1]));
			minute2.setImageBitmap(readBitMap(mContext, timesImageId[minuteTime2]));
		}catch(Exception e){}
	}

    /**
     * Decodes a raw drawable resource as RGB_565, which uses two bytes per pixel with no alpha.
     * Each update decodes all four digit bitmaps again.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Sizes everything from the smaller of the given height and width. For example, a height
    	// of 480 at density 2 gives timeHeight 150, which is under the 202 px cap. That makes a
    	// digit 96 wide, a 1 52 wide, the dot 45 wide and the date text (150 / 2) / 3.2, which
    	// truncates to 23.
    	int h = MeasureSpec.getSize(heightMeasureSpec);
    	int w = MeasureSpec.getSize(widthMeasureSpec);
    	if(h>w){
    		h=w;
    	}
    	int timeHeight = (int)(h / 3.2);
    	// Caps the digit height at 101 dp converted to pixels.
    	timeHeight = (int)(timeHeight > (101*LConfig.density)?(101*LConfig.density):timeHeight);
    	int timeWidth = (timeHeight*64/100);
    	// Converts the pixel height back to density-independent units, because setTextSize(int)
    	// takes scaled pixels.
    	int dateSize = (int)((timeHeight/LConfig.density)/3.2);
    	dateText.setTextSize(dateSize);
    	hour1.getLayoutParams().width= currentTime[0]==1?timeHeight*35/100 : timeWidth;
        hour1.getLayoutParams().height=timeHeight;
        hour2.getLayoutParams().width= currentTime[1]==1?timeHeight*35/100 : timeWidth;
        hour2.getLayoutParams().height=timeHeight;
        minute1.getLayoutParams().width= currentTime[2]==1?timeHeight*35/100 : timeWidth;
        minute1.getLayoutParams().height=timeHeight;
        minute2.getLayoutParams().width= currentTime[3]==1?timeHeight*35/100 : timeWidth;
        minute2.getLayoutParams().height=timeHeight;
        timeDot.getLayoutParams().width= timeHeight*30/100;
        timeDot.getLayoutParams().height=timeHeight;
    	// The child layout params are changed before the superclass measures, so the children are
    	// measured at the new sizes.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    //象征性地调用了下
    super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers DigitalTime's clock receivers only while the widget is in a window.
        if (!mAttached) {
            mAttached = true;
            digitalTime.setShowNow(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAttached) {
        	digitalTime.setShowNow(false);
            mAttached = false;
        }
        super.onDetachedFromWindow();
    }

	@Override
	public void onClick(View v) {
		((LauncherApplication)mContext).getLauncher().startClockActivity();
	}

}
