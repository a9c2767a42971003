/*
 * Template for activities: onCreate sets the layout a subclass names through getLayoutId, lets
 * xUtils inject the annotated views, then calls initViews, so subclasses can rely on injected
 * fields there.
 */
package com.yf.smart.weloopx.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import org.xutils.x;

/**
 * <pre>
 *     desc   : Activity基类
 * </pre>
 */
public abstract class BaseActivity extends AppActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutId(getLayoutId());

        // A failure is logged and rethrown, so activity creation still fails.
        try {
            x.view().inject(this);
            initViews(savedInstanceState);
        } catch (Exception e) {
            Log.e(BaseActivity.class.getSimpleName(), "view inject error");
            throw e;
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);
}
