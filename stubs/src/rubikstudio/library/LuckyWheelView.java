// Stand-in for the lucky-wheel library, written for this project.
package rubikstudio.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

/** Pie-slice wheel that spins until the chosen slice stops under the cursor at the top. */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<LuckyItem> items = new ArrayList<>();
    private int backgroundColor = Color.LTGRAY;
    private int textColor = Color.WHITE;
    private Drawable centerImage;
    private Drawable cursorImage;
    private int rounds = 5;
    private float angle; // current wheel rotation in degrees, clockwise
    private ValueAnimator spin;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context) { this(context, null); }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLuckyWheelBackgrouldColor(int color) { backgroundColor = color; invalidate(); }

    public void setLuckyWheelTextColor(int color) { textColor = color; invalidate(); }

    public void setLuckyWheelCenterImage(Drawable d) { centerImage = d; invalidate(); }

    public void setLuckyWheelCursorImage(int drawableResId) {
        cursorImage = getResources().getDrawable(drawableResId); invalidate();
    }

    public void setData(List<LuckyItem> data) {
        items = data == null ? new ArrayList<LuckyItem>() : data; invalidate();
    }

    public void setRound(int rounds) { this.rounds = Math.max(0, rounds); }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener l) { listener = l; }

    /** Spins to the item at position index - 1 (index counts from 1), then notifies the listener. */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (spin != null) {
            spin.removeAllListeners();
            spin.cancel();
        }
        float sweep = items.isEmpty() ? 360f : 360f / items.size();
        float centre = (index - 1 + 0.5f) * sweep; // target slice centre, clockwise from the top
        float delta = ((-centre - angle) % 360f + 360f) % 360f;
        spin = ValueAnimator.ofFloat(angle, angle + rounds * 360f + delta);
        spin.setDuration(3000 + 200L * rounds);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                angle = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator a) {
                angle %= 360f;
                spin = null;
                if (listener != null) listener.LuckyRoundItemSelected(index);
            }
        });
        spin.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (r <= 0) return;
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, r, paint);

        float inner = r * 0.92f;
        oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        paint.setTextSize(r / 8f);
        int n = items.size();
        float sweep = n == 0 ? 0 : 360f / n;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < n; i++) {
            LuckyItem item = items.get(i);
            float start = -90f + i * sweep;
            paint.setColor(item.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            // Each slice gets only its colour and its topText here, unlike the lucky-wheel
            // library, which also draws an icon image for each item.
            if (item.topText != null) {
                double mid = Math.toRadians(start + sweep / 2f);
                float tx = cx + (float) Math.cos(mid) * inner * 0.7f;
                float ty = cy + (float) Math.sin(mid) * inner * 0.7f;
                paint.setColor(textColor);
                canvas.drawText(item.topText, tx, ty - (paint.ascent() + paint.descent()) / 2f, paint);
            }
        }
        canvas.restore();

        if (centerImage != null) {
            int h = (int) (r / 4f);
            centerImage.setBounds((int) cx - h, (int) cy - h, (int) cx + h, (int) cy + h);
            centerImage.draw(canvas);
        }
        if (cursorImage != null) {
            int h = (int) (r / 8f);
            int top = (int) (cy - r);
            cursorImage.setBounds((int) cx - h, top, (int) cx + h, top + 3 * h);
            cursorImage.draw(canvas);
        }
    }
}
