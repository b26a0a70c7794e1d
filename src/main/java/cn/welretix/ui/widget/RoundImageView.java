/*
 * An ImageView that clips its picture to a circle or a rounded rectangle and strokes optional
 * borders around it. onSizeChanged computes the border rectangle and then the clip rectangle from
 * the new size. onDraw draws the image into an offscreen layer bounded by the clip rectangle,
 * removes the pixels outside the shape with a blend mode, optionally paints a mask colour over the
 * shape, and composites the layer. It then strokes the borders over the result. The corner radii
 * are fixed in the constructor, and one Paint and one clipPath are shared by clipping and border
 * drawing, with the path reset before each use.
 */
package cn.welretix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.welretix.ui.R;

/**
 * 圆角图片
 * 圆角图片，并支持圆环和边框
 */
public class RoundImageView extends AppCompatImageView {

    private static final int DEFAULT_COLOR = -1;

    /**
     * Width in pixels of the outer border stroke; it also shrinks the image when coverSrc is false
     * and reduces the inner corner radii.
     */
    private int borderWidth;
    private int borderColor = DEFAULT_COLOR;
    /**
     * Width of the inner ring; it only has an effect for circles, because disableInnerBorder
     * zeroes it otherwise.
     */
    private int innerBorderWidth;
    private int innerBorderColor = DEFAULT_COLOR;
    private int cornerRadiusAll;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private boolean circle;
    /**
     * When true, the image fills the clip area at full size and the border overlaps its edge; when
     * false, the image is scaled down to fit inside the borders.
     */
    private boolean coverSrc;
    /**
     * Colour painted over the clipped shape; 0 draws no mask.
     */
    private int maskColor;

    /**
     * Eight values in the x,y-per-corner order that Path.addRoundRect expects: top-left,
     * top-right, bottom-right, bottom-left. outerRadii shape the border stroke and innerRadii
     * shape the image clip.
     */
    private float[] outerRadii;
    private float[] innerRadii;
    private RectF borderRect;
    private RectF clipRect;
    private Paint paint;
    private Path clipPath;
    private Path differencePath;
    /**
     * Circle radius, set only in circle mode by updateClipRect.
     */
    private float radius;
    private int width;
    private int height;

    /**
     * This blend mode must match the API-level branch in onDraw that decides what gets drawn with
     * it.
     */
    private Xfermode xfermode;

    public RoundImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);

        // Only indices present in the layout are visited, so fields for attributes that were not
        // set keep their initial values.
        for (int i = 0; i < ta.getIndexCount(); i++) {
            int index = ta.getIndex(i);
            if (index == R.styleable.RoundImageView_is_cover_src) {
                coverSrc = ta.getBoolean(index, coverSrc);
            } else if (index == R.styleable.RoundImageView_is_circle) {
                circle = ta.getBoolean(index, circle);
            } else if (index == R.styleable.RoundImageView_border_width) {
                borderWidth = ta.getDimensionPixelSize(index, borderWidth);
            } else if (index == R.styleable.RoundImageView_border_color) {
                borderColor = ta.getColor(index, borderColor);
            } else if (index == R.styleable.RoundImageView_inner_border_width) {
                innerBorderWidth = ta.getDimensionPixelSize(index, innerBorderWidth);
            } else if (index == R.styleable.RoundImageView_inner_border_color) {
                innerBorderColor = ta.getColor(index, innerBorderColor);
            } else if (index == R.styleable.RoundImageView_corner_radius) {
                cornerRadiusAll = ta.getDimensionPixelSize(index, cornerRadiusAll);
            } else if (index == R.styleable.RoundImageView_corner_top_left_radius) {
                topLeftRadius = ta.getDimensionPixelSize(index, topLeftRadius);
            } else if (index == R.styleable.RoundImageView_corner_top_right_radius) {
                topRightRadius = ta.getDimensionPixelSize(index, topRightRadius);
            } else if (index == R.styleable.RoundImageView_corner_bottom_left_radius) {
                bottomLeftRadius = ta.getDimensionPixelSize(index, bottomLeftRadius);
            } else if (index == R.styleable.RoundImageView_corner_bottom_right_radius) {
                bottomRightRadius = ta.getDimensionPixelSize(index, bottomRightRadius);
            } else if (index == R.styleable.RoundImageView_mask_color){
                maskColor = ta.getColor(index, maskColor);
            }
        }
        ta.recycle();

        outerRadii = new float[8];
        innerRadii = new float[8];
        borderRect = new RectF();
        clipRect = new RectF();
        paint = new Paint();
        clipPath = new Path();
        // Up to API 27 the shape itself is drawn with DST_IN, which keeps only the layer pixels
        // inside it. On later levels the area outside the shape is drawn with DST_OUT, which
        // removes those pixels and needs the extra differencePath.
        if (Build.VERSION.SDK_INT <= 27) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else{
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            differencePath = new Path();
        }

        // The radii use the borderWidth read above and are computed only here, in the constructor.
        updateRadii();
        disableInnerBorder();
    }


    private void updateRadii() {
        if (circle) {
            return;
        }
        // A positive overall radius overrides all four corner attributes; each inner radius is
        // reduced by half the border width, so radius 20 with border 4 gives 18.
        if (cornerRadiusAll > 0) {
            for (int i = 0, len = outerRadii.length; i < len; i++) {
                outerRadii[i] = cornerRadiusAll;
                innerRadii[i] = cornerRadiusAll - borderWidth / 2f;
            }
        } else {
            outerRadii[0] = outerRadii[1] = topLeftRadius;
            outerRadii[2] = outerRadii[3] = topRightRadius;
            outerRadii[4] = outerRadii[5] = bottomRightRadius;
            outerRadii[6] = outerRadii[7] = bottomLeftRadius;

            innerRadii[0] = innerRadii[1] = topLeftRadius - borderWidth / 2f;
            innerRadii[2] = innerRadii[3] = topRightRadius - borderWidth / 2f;
            innerRadii[4] = innerRadii[5] = bottomRightRadius - borderWidth / 2f;
            innerRadii[6] = innerRadii[7] = bottomLeftRadius - borderWidth / 2f;
        }
    }

    private void disableInnerBorder() {
        if (!circle) {
            innerBorderWidth = 0;
        }
    }


    private void drawBorders(Canvas canvas) {
        if (circle) {
            if (borderWidth > 0) {
                // Centring the stroke half its width inside the radius puts its outer edge on the
                // circle, and the inner ring sits just inside it. With radius 50, border 4 and
                // inner border 2, the outer stroke spans 46–50 and the inner one 44–46.
                drawCircleBorder(canvas, borderWidth, borderColor, radius - borderWidth / 2f);
            }
            if (innerBorderWidth > 0) {
                drawCircleBorder(canvas, innerBorderWidth, innerBorderColor,
                        radius - borderWidth - innerBorderWidth / 2f);
            }
        } else {
            if (borderWidth > 0) {
                drawRoundRectBorder(canvas, borderWidth, borderColor, borderRect, outerRadii);
            }
        }
    }

    private void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor,
                                  float radius) {
        preparePaint(borderWidth, borderColor);
        // preparePaint has already reset clipPath, so the clip path built by onDraw is replaced by
        // the border path here.
        clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);
    }

    private void drawRoundRectBorder(Canvas canvas, int borderWidth, int borderColor,
                                     RectF rect, float[] radii) {
        preparePaint(borderWidth, borderColor);
        clipPath.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);
    }


    private void preparePaint(int borderWidth, int borderColor) {
        clipPath.reset();
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
    }


    /**
     * The rectangle is inset by half the border width so that a stroke centred on it stays within
     * the view.
     */
    private void updateBorderRect() {
        if (!circle) {
            borderRect.set(borderWidth / 2f, borderWidth / 2f, width - borderWidth / 2f,
                    height - borderWidth / 2f);
        }
    }

    private void updateClipRect() {
        if (circle) {
            //圆形，用于裁切内容
            radius = Math.min(width, height) / 2f;
            clipRect.set(width / 2f - radius, height / 2f - radius, width / 2f + radius,
                    height / 2f + radius);
        } else {
            //非圆形，用于裁切内容
            clipRect.set(0, 0, width, height);
            // This copies borderRect, so onSizeChanged must update borderRect before calling this
            // method.
            if (coverSrc) {
                // Copies borderRect into clipRect, so the image is clipped at the border's centre
                // line and the border overlaps its edge.
                clipRect.set(borderRect);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //新建一个Bitmap图层，限定大小
        canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
        // Without coverSrc the image is shrunk about the centre by both borders on each side;
        // width 200 with border 4 and no inner border gives 192/200 = 0.96.
        if (!coverSrc) {
            //缩放需要裁切的内容
            canvas.scale((width - borderWidth * 2 - innerBorderWidth * 2) * 1f / width,
                    (height - borderWidth * 2 - innerBorderWidth * 2) * 1f / height,
                    width / 2f, height / 2f);
        }
        // The image is drawn into the layer opened above, so the erasing that follows only affects
        // the image.
        super.onDraw(canvas);

        //清除默认设置
        paint.reset();
        // The rounded clip uses innerRadii, while the border stroke uses outerRadii.
        clipPath.reset();
        if (circle) {
            clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW);
        } else {
            clipPath.addRoundRect(clipRect, innerRadii, Path.Direction.CCW);
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        //裁切前面圆形或圆角矩形
        if (Build.VERSION.SDK_INT <= 27) {
            canvas.drawPath(clipPath, paint);
        } else {
            // The clip rectangle minus the shape is the region to remove; the path is reset after
            // drawing so the next frame starts from an empty path.
            differencePath.addRect(clipRect, Path.Direction.CCW);
            differencePath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(differencePath, paint);
            differencePath.reset();
        }

        // Clearing the blend mode lets the mask colour paint normally, filling the same clip
        // shape.
        paint.setXfermode(null);
        //可以设置一个颜色，作为蒙层
        if (0 != maskColor) {
            paint.setColor(maskColor);
            canvas.drawPath(clipPath, paint);
        }
        // Restoring composites the layer onto the view; the borders are drawn afterwards so the
        // blend mode never removes them.
        canvas.restore();
        drawBorders(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // This must run before updateClipRect, which copies borderRect when coverSrc is set.
        updateBorderRect();
        updateClipRect();
    }
}
