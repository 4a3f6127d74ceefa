/*
 * Title bar built as a FrameLayout that inflates a layout with left and right frames, each holding
 * an image and a text, plus a title text. Every constructor reaches init, which reads the XML
 * attributes, inflates the views, and copies into them only the attributes that were set. The
 * public methods then change texts, images, sizes, colours, visibility and click listeners
 * directly on those inflated views.
 */
package nornezo.app.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nornezo.app.android.R;

/**
 * implicate: 简易的标题栏 可以定制全部属性
 */
public class TitleBar extends FrameLayout {
    /**
     * These fields hold XML attribute values between reading and applying them in init; the later
     * setters write to the views, not to these fields.
     */
    private Drawable leftDrawable;
    private String leftText;
    private String rightText;
    private Drawable rightDrawable;
    private String titleText;

    /**
     * Result of inflating with this as the parent and attachToRoot true, which is this TitleBar
     * itself.
     */
    private View rootView;
    private ImageView imageLeft;
    private TextView textLeft;
    private TextView textTitle;
    private ImageView imageRight;
    private TextView textRight;
    private FrameLayout frameLeft;
    private FrameLayout frameRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so init runs exactly once for each instance.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this, true);
        //左侧布局
        frameLeft = (FrameLayout) rootView.findViewById(R.id.frame_left);
        imageLeft = (ImageView) rootView.findViewById(R.id.iv_left);
        textLeft = (TextView) rootView.findViewById(R.id.tv_left);
        textTitle = (TextView) rootView.findViewById(R.id.tv_title);

        //右侧布局
        frameRight = (FrameLayout) rootView.findViewById(R.id.frame_right);
        imageRight = (ImageView) rootView.findViewById(R.id.iv_right);
        textRight = (TextView) rootView.findViewById(R.id.tv_right);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // getIndexCount covers only the attributes that have a value, so the unset fields keep
        // their null defaults.
        int attCount = ta.getIndexCount();
        for (int i = 0; i < attCount; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.TitleBar_leftDrawable:
                    leftDrawable = ta.getDrawable(attr);
                    break;

                case R.styleable.TitleBar_leftText:
                    leftText = ta.getString(attr);
                    break;

                case R.styleable.TitleBar_middleText:
                    titleText = ta.getString(attr);
                    break;

                case R.styleable.TitleBar_rightDrawable:
                    rightDrawable = ta.getDrawable(attr);
                    break;

                case R.styleable.TitleBar_rightText:
                    rightText = ta.getString(attr);
                    break;

                default:
                    break;
            }
        }
        /**
         * 记得回收
         */
        ta.recycle();
        // The views are looked up only after the attributes are read and the array is released,
        // and each value below is applied only if it was set, so the layout's own defaults stay in
        // place otherwise.
        initView(context);
        if (null != leftDrawable) {
            imageLeft.setImageDrawable(leftDrawable);

        }
        if (!TextUtils.isEmpty(leftText)) {
            textLeft.setText(leftText);

        }
        if (!TextUtils.isEmpty(titleText)) {
            textTitle.setText(titleText);

        }

        if (null != rightDrawable) {
            imageRight.setImageDrawable(rightDrawable);

        }
        if (!TextUtils.isEmpty(rightText)) {
            textRight.setText(rightText);

        }
    }

    @Override
    public View getRootView() {
        // The inflated layout is this view itself, so the window's root comes from View.
        return super.getRootView();
    }


    /**
     * GONE removes the frame from layout, unlike INVISIBLE.
     */
    public void setLeftLayoutHidden(boolean isHide) {
        if (isHide) {
            frameLeft.setVisibility(GONE);
        } else {
            frameLeft.setVisibility(VISIBLE);
        }

    }

    public void setRightLayoutHidden(boolean isHide) {
        if (isHide) {
            frameRight.setVisibility(GONE);
        } else {
            frameRight.setVisibility(VISIBLE);
        }

    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE) rather than a boolean.
     */
    public void setLeftLayoutVisible(int visible){
        frameLeft.setVisibility(visible);
    }
    public void setRightLayoutVisible(int visible){
        frameRight.setVisibility(visible);
    }
    public void setLeftImageVisible(int visible) {
        imageLeft.setVisibility(visible);
    }

    /**
     * Affects only the left image, not its frame or the left text.
     */
    public void setLeftIsVisible(boolean show) {
        imageLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftTextVisible(int visible) {
        textLeft.setVisibility(visible);
    }

    public void setTitleTextVisible(int visible) {
        textTitle.setVisibility(visible);
    }

    public void setRightImageVisible(int visible) {
        imageRight.setVisibility(visible);
    }

    public void setRightTextVisible(int visible) {
        textRight.setVisibility(visible);
    }

    public void setLeftDrawable(Drawable drawable) {

        imageLeft.setImageDrawable(drawable);
    }

    public void setLeftImageRes(int resId) {

        imageLeft.setImageResource(resId);
    }

    /**
     * Null or empty text clears the label to an empty string.
     */
    public void setLeftText(String text) {

        textLeft.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public void setTitleText(String text) {

        textTitle.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Returns the text currently shown, which may have come from XML or from setTitleText.
     */
    public String getTitleText() {

        return textTitle.getText().toString();

    }

    public void setRightDrawable(Drawable drawable) {

        imageRight.setImageDrawable(drawable);
    }

    public void setRightResId(int resId) {

        imageRight.setImageResource(resId);
    }

    public void setRightText(String text) {

        textRight.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * A null listener is ignored, so these methods cannot remove a listener that is already set.
     */
    public void setOnLeftFrameClickListener(OnClickListener listener) {
        if (null != listener) {
            frameLeft.setOnClickListener(listener);

        }
    }

    public void setOnRightFrameClickListener(OnClickListener listener) {
        if (null != listener) {
            frameRight.setOnClickListener(listener);

        }
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        if (null != listener) {
            textTitle.setOnClickListener(listener);

        }
    }

    /**
     * setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setLeftTextSize(float size) {
        textLeft.setTextSize(size);
    }

    public void setRightTextSize(float size) {
        textRight.setTextSize(size);
    }

    public void setTitleTextSize(float size) {
        textTitle.setTextSize(size);
    }


    /**
     * Expects a colour value, not a colour resource id.
     */
    public void setLeftTextColor(int color) {

        textLeft.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        textRight.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        textTitle.setTextColor(color);
    }
}
