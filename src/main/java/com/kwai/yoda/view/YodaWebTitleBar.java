/*
 * Lays out a web page's title bar as a RelativeLayout with up to two buttons on each side and a
 * centred title. Buttons go into four fixed slots identified by PositionId ids. Filling a second
 * slot first inserts an invisible placeholder in the first, so the second can anchor beside it.
 * After every button change, the title's rules and margins are recomputed so it stays between the
 * buttons and centred. The nested Builder creates the title text, text buttons and image buttons
 * that callers pass in.
 */
package com.kwai.yoda.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.sdk.R;
import com.kwai.yoda.model.ButtonParams.Icon;
import com.kwai.yoda.model.ButtonParams.PositionId;

public class YodaWebTitleBar extends YodaTitleBar {

  /**
   * Pixel sizes are read once from dimension resources in init, and every layout-params helper
   * below relies on them.
   */
  public Context mContext;
  public int mTitleBarHeight;
  public int mIconMinWidth;
  public int mImageBtnWidth;
  public int mImageBtnHeight;

  public YodaWebTitleBar(Context ctx) {
    this(ctx, null);
  }

  public YodaWebTitleBar(Context ctx, AttributeSet attrs) {
    this(ctx, attrs, 0);
  }

  public YodaWebTitleBar(Context ctx, AttributeSet attrs, int defStyle) {
    super(ctx, attrs, defStyle);
    mContext = ctx;
    init(ctx);
  }

  /**
   * Runs from the constructor, before any button or title is added, so these sizes are ready for
   * the first layout.
   */
  private void init(Context ctx) {
    mTitleBarHeight =
        ctx.getResources().getDimensionPixelOffset(R.dimen.titleBarHeight);
    mIconMinWidth =
        ctx.getResources().getDimensionPixelOffset(R.dimen.titleIconMinWidth);
    mImageBtnWidth =
        ctx.getResources().getDimensionPixelOffset(R.dimen.imageViewWidth);
    mImageBtnHeight =
        ctx.getResources().getDimensionPixelOffset(R.dimen.imageViewHeight);
  }

  /**
   * The API level is needed because RelativeLayout.LayoutParams.removeRule exists only from that
   * level on.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
  private boolean resolveTitleLayout(RelativeLayout.LayoutParams params) {
    int leftBtnN = 0; // left按钮数，left1和left2
    int rightBtnN = 0; // right按钮数，right1和right2

    // LEFT2 is checked before LEFT1 because the second slot sits further in. addRule replaces any
    // earlier anchor for the same verb.
    View left2 = findViewById(PositionId.LEFT2.mPositionId);
    if (left2 != null) {
      params.addRule(RelativeLayout.RIGHT_OF, PositionId.LEFT2.mPositionId);
      leftBtnN = 2;
    } else {
      View left1 = findViewById(PositionId.LEFT1.mPositionId);
      if (left1 != null) {
        params.addRule(RelativeLayout.RIGHT_OF, PositionId.LEFT1.mPositionId);
        leftBtnN = 1;
      } else {
        // With no left button, a RIGHT_OF rule left from an earlier call must be dropped, or it
        // would still point at a removed view.
        params.removeRule(RelativeLayout.RIGHT_OF);
      }
    }
    View right2 = findViewById(PositionId.RIGHT2.mPositionId);
    if (right2 != null) {
      params.addRule(RelativeLayout.LEFT_OF, PositionId.RIGHT2.mPositionId);
      rightBtnN = 2;
    } else {
      View right1 = findViewById(PositionId.RIGHT1.mPositionId);
      if (right1 != null) {
        params.addRule(RelativeLayout.LEFT_OF, PositionId.RIGHT1.mPositionId);
        rightBtnN = 1;
      } else {
        params.removeRule(RelativeLayout.LEFT_OF);
      }
    }

    // Each button is counted as one mImageBtnWidth, so text buttons wider than that width leave
    // the balance approximate.
    if (leftBtnN > rightBtnN) {
      params.rightMargin = (leftBtnN - rightBtnN) * mImageBtnWidth;
      params.leftMargin = 0;
    } else if (leftBtnN < rightBtnN) {
      params.leftMargin = (rightBtnN - leftBtnN) * mImageBtnWidth;
      params.rightMargin = 0;
    } else {
      params.rightMargin = 0;
      params.leftMargin = 0;
    }
    return true;
  }

  /**
   * The new view replaces any view already in the LEFT1 slot. It takes the slot id only after
   * being added, so the lookup above never finds it.
   */
  private void leftFirstView(RelativeLayout.LayoutParams params, View view) {
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    View oldLeft1 = findViewById(PositionId.LEFT1.mPositionId);
    if (oldLeft1 == null) {
      addView(view, params);
    } else {
      removeView(oldLeft1);
      addView(view, params);
    }
    view.setId(PositionId.LEFT1.mPositionId);
  }

  private void leftSecondView(RelativeLayout.LayoutParams params, View view) {
    View oldLeft1 = findViewById(PositionId.LEFT1.mPositionId);
    if (oldLeft1 == null) {
      // The invisible placeholder gives LEFT2 a LEFT1 anchor at the minimum icon width, so the
      // second button never sits at the bar's edge.
      View emptyV = new View(mContext);
      LayoutParams paramsEmptyV = titleBarLayoutParams(emptyV);
      emptyV.setId(PositionId.LEFT1.mPositionId);
      emptyV.setMinimumWidth(mIconMinWidth);
      paramsEmptyV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      addView(emptyV, paramsEmptyV);
    }
    params.addRule(RelativeLayout.RIGHT_OF, PositionId.LEFT1.mPositionId);
    View oldLeft2 = findViewById(PositionId.LEFT2.mPositionId);
    if (oldLeft2 == null) {
      addView(view, params);
    } else {
      removeView(oldLeft2);
      addView(view, params);
    }
    view.setId(PositionId.LEFT2.mPositionId);
  }

  private void rightFirstButton(RelativeLayout.LayoutParams params, View view) {
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    View oldRight1 = findViewById(PositionId.RIGHT1.mPositionId);
    if (oldRight1 == null) {
      addView(view, params);
    } else {
      removeView(oldRight1);
      addView(view, params);
    }
    view.setId(PositionId.RIGHT1.mPositionId);
  }

  /**
   * Mirrors leftSecondView on the right side and anchors the new view LEFT_OF RIGHT1, adding a
   * placeholder first if that slot is empty.
   */
  private void rightSecondButton(RelativeLayout.LayoutParams params, View view) {
    final View oldRight2 = findViewById(PositionId.RIGHT2.mPositionId);
    final View oldRight1 = findViewById(PositionId.RIGHT1.mPositionId);
    if (oldRight1 == null) {
      View emptyV = new View(mContext);
      LayoutParams paramsEmptyV = titleBarLayoutParams(emptyV);
      emptyV.setId(PositionId.RIGHT1.mPositionId);
      emptyV.setMinimumWidth(mIconMinWidth);
      paramsEmptyV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      addView(emptyV, paramsEmptyV);
    }
    params.addRule(RelativeLayout.LEFT_OF, PositionId.RIGHT1.mPositionId);
    if (oldRight2 == null) {
      addView(view, params);
    } else {
      removeView(oldRight2);
      addView(view, params);
    }
    view.setId(PositionId.RIGHT2.mPositionId);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    ViewParent parent = this.getParent();
    while (parent instanceof View) {
      parent = parent.getParent();
    }
  }

  @Override
  public void setPageTitle(View titleView) {
    // Starts from full-size centred params, then limits them to the space between the buttons that
    // exist at this moment.
    LayoutParams params = titleLayoutParams(titleView);
    resolveTitleLayout(params);
    addView(titleView, params);
  }

  @Override
  public void addTitleButton(PositionId position, View view) {
    // A button that was hidden by removeTitleButton becomes visible and focusable again when it is
    // added back.
    view.setFocusable(true);
    view.setVisibility(View.VISIBLE);
    view.setMinimumWidth(mIconMinWidth);
    LayoutParams params = titleBarLayoutParams(view);
    // With alignWithParent set, if an anchor view is gone, RelativeLayout aligns the view to the
    // parent edge instead.
    params.alignWithParent = true;
    // Slots are chosen by enum order, so reordering the PositionId constants changes which slot
    // each position fills. Any other ordinal adds nothing.
    switch (position.ordinal()) {
      case 0:
        leftFirstView(params, view);
        break;
      case 1:
        leftSecondView(params, view);
        break;
      case 2:
        rightFirstButton(params, view);
        break;
      case 3:
        rightSecondButton(params, view);
        break;
      default:
        break;
    }
    // The title is re-resolved because the button count on one side may have changed. Calling
    // setLayoutParams with the same object triggers a new layout pass.
    View titleView = findViewById(PositionId.CENTER.mPositionId);
    if (titleView != null && titleView.getLayoutParams()
        instanceof RelativeLayout.LayoutParams) {
      if (resolveTitleLayout((RelativeLayout.LayoutParams) titleView.
          getLayoutParams())) {
        titleView.setLayoutParams(titleView.getLayoutParams());
      }
    }
  }

  @Override
  public void removeTitleButton(View view) {
    // The view is hidden but stays in the hierarchy at the minimum icon width, so rules that point
    // at its id still resolve and the spacing stays the same.
    if (view != null) {
      view.setVisibility(View.INVISIBLE);
      view.setFocusable(false);
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) view.getLayoutParams();
      params.width = mIconMinWidth;
      view.setLayoutParams(params);
    }
  }

  public LayoutParams titleLayoutParams(final View view) {
    // 对于标题biew设置为填充父布局
    LayoutParams params =
        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    return params;
  }

  /**
   * Holds title text, colours, sizes and an icon, with defaults read from resources, and creates
   * the views that are passed to setPageTitle and addTitleButton.
   */
  public static class Builder {

    public Context mContext;
    public String mText;
    public int mTitleTextColor;
    public int mTopBarTextBtnTextColor;
    public int mTopBarTextBtnTextSize;
    public int mTitleTextSize;
    public int mTextPaddingLeftRight;
    public int mImageResourceId;
    public String mImageNormalUrl;
    public String mImageSelectedUrl;

    public Builder(Context ctx) {
      mContext = ctx;
      mTitleTextSize =
          ctx.getResources().getDimensionPixelSize(R.dimen.titleTextSize);
      mTextPaddingLeftRight =
          ctx.getResources().getDimensionPixelOffset(R.dimen.textPadLeftRight);
      mTitleTextColor =
          ctx.getResources().getColor(R.color.titleTextColor);
      mTopBarTextBtnTextColor =
          ctx.getResources().getColor(R.color.title_text_color);
      mTopBarTextBtnTextSize = ctx.getResources()
          .getDimensionPixelSize(R.dimen.buttonTextSize);
      // 默认返回键
      mImageResourceId = Icon.BACK.mIconId;
    }

    public Builder setText(String text) {
      mText = text;
      return this;
    }

    public Builder setTitleTextColor(int color) {
      mTitleTextColor = color;
      return this;
    }

    public Builder setImageResourceId(int resId) {
      mImageResourceId = resId;
      return this;
    }

    public Builder setImageNormalUrl(String url) {
      mImageNormalUrl = url;
      return this;
    }

    public Builder setImageSelectedUrl(String url) {
      mImageSelectedUrl = url;
      return this;
    }

    /**
     * Shows the normal URL first. The selected URL is passed in so the view can switch images
     * itself.
     */
    public View buildCustomImageView() {
      YodaURLImageView view = new YodaURLImageView(mContext);
      view.bindUrl(mImageNormalUrl);
      view.setNormalUrl(mImageNormalUrl);
      view.setSelectedUrl(mImageSelectedUrl);
      view.setBackgroundColor(Color.TRANSPARENT);
      return view;
    }

    public View buildImageView() {
      ImageView view = new YodaImageView(mContext);
      view.setBackgroundColor(Color.TRANSPARENT);
      view.setImageResource(mImageResourceId);
      return view;
    }

    /**
     * Builds on the button text view, then replaces its size and colour with the title values and
     * ends long titles with an ellipsis.
     */
    public TextView buildTitleTextView() {
      TextView titleView = buildTextView();
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
      titleView.setTextColor(mTitleTextColor);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      return titleView;
    }

    public TextView buildTextView() {
      TextView btnView = new TextView(mContext);
      btnView.setTextColor(mTopBarTextBtnTextColor);
      btnView.setGravity(Gravity.CENTER);
      btnView.setSingleLine(true);
      btnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTopBarTextBtnTextSize);

      btnView.setPadding(mTextPaddingLeftRight, 0,
          mTextPaddingLeftRight, 0);
      btnView.setText(mText);

      return btnView;
    }
  }

  /**
   * Text buttons wrap their content width, and other views get the fixed image-button width. The
   * top margin centres the view vertically. For example, a bar height of 48 and a button height of
   * 40 give (48 - 40) / 2 = 4, and the result is clamped at 0 if the button is taller than the
   * bar.
   */
  public RelativeLayout.LayoutParams titleBarLayoutParams(final View view) {
    LayoutParams params;
    if (view instanceof TextView) {
      params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          mImageBtnHeight);
    } else {
      params = new LayoutParams(mImageBtnWidth, mImageBtnHeight);
    }
    params.topMargin = Math.max(0, (mTitleBarHeight - mImageBtnHeight) / 2);
    return params;
  }
}
