// Stand-in for the Google Mobile Ads SDK's AdView (ad services are not rebuilt here): a plain
// banner that shows "Ad" once an ad is loaded, and nothing once destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest mRequest;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
        invalidate();
    }

    public void destroy() {
        mRequest = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRequest == null)
            return;
        canvas.drawColor(Color.LTGRAY);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(getHeight() / 2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, mPaint);
    }
}
