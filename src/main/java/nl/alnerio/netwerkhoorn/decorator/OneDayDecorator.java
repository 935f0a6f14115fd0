/*
 * Marks one calendar day with a round badge showing a count, drawn into a 100×100 bitmap that
 * becomes that day's background. shouldDecorate picks out the single stored day, and decorate then
 * supplies the drawable. Drawables are kept in the static CalendarActivity.maps keyed by count, so
 * every decorator sharing a count reuses one bitmap.
 */
package nl.alnerio.netwerkhoorn.decorator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.activity.CalendarActivity;

public class OneDayDecorator implements DayViewDecorator {

    /**
     * May be replaced later through setDate; shouldDecorate guards against it being null.
     */
    private CalendarDay date;
    Activity activity;
    int count;

    public OneDayDecorator(Activity activity, Date date, int count) {
        this.date = CalendarDay.from(date);
        this.activity = activity;
        this.count = count;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches only the one stored day, so each day needing a badge takes its own decorator
        // instance.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {

        BitmapDrawable bitmap;
        // A cache hit skips all drawing, so a count is rendered once for the whole calendar.
        if (CalendarActivity.maps.containsKey(count)) {
            bitmap = CalendarActivity.maps.get(count);
        } else {

            int imageSize = 100;
            Bitmap bmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            Paint textPaint = new Paint();
            Paint circlePaint = new Paint();
            Rect textBounds = new Rect();

            String text = String.valueOf(count);

            // For zero or a negative count nothing is drawn: the transparent bitmap is still
            // cached and set, which clears any badge that day had.
            if (count > 0) {

                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(22);
                textPaint.setAntiAlias(true);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.getTextBounds(text, 0, text.length(), textBounds);

                circlePaint.setColor(activity.getResources().getColor(R.color.colorPrimary));
                circlePaint.setAntiAlias(true);

                // With imageSize 100 the badge centre is at x 75 and the text baseline at y 28.
                // The circle centre sits half the text height above that baseline, so a
                // 16-pixel-high text puts it at y 20, with radius 17, placing the number in the
                // upper-right corner.
                int x = (int) (imageSize * 0.75);
                int y = (int) (imageSize * 0.28) - (textBounds.height() / 2);
                int circleRadius = (int) (imageSize * 0.17);

                canvas.drawCircle(x, y, circleRadius, circlePaint);

                canvas.drawText(text, x, (int) (imageSize * 0.28), textPaint);
            }

            bitmap = new BitmapDrawable(activity.getResources(), bmp);

            // Stored under the count, so the next decorator with the same count takes the cache
            // branch above.
            CalendarActivity.maps.put(count, bitmap);
        }

        view.setBackgroundDrawable(bitmap);
    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }
}
