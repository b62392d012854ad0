package com.game.alarm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.alarm.R;

/**
 * 包住页面（唯一的子 View），可切换为加载中或加载失败（点击重试）
 */
public class LoadingFrameView extends FrameLayout {

    private View container;
    private ProgressBar loadingView;
    private TextView errorView;
    private Runnable showTask;

    public LoadingFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = getChildAt(0);
        loadingView = new ProgressBar(getContext());
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(getContext());
        errorView.setText(R.string.load_error_retry);
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(0xFFFFFFFF);
        errorView.setTextColor(0xFFC62828);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContainerShown(false);
    }

    public void setContainerShown(boolean shown) {
        removeCallbacks(showTask);
        container.setVisibility(shown ? VISIBLE : GONE);
        loadingView.setVisibility(shown ? GONE : VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void delayShowContainer(final boolean shown) {
        removeCallbacks(showTask);
        showTask = new Runnable() {
            @Override
            public void run() {
                setContainerShown(shown);
            }
        };
        postDelayed(showTask, 300);
    }

    public void setRepeatRunnable(final Runnable runnable) {
        removeCallbacks(showTask);
        container.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setContainerShown(false);
                runnable.run();
            }
        });
    }
}
