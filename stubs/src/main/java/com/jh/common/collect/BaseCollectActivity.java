// Stand-in for the platform SDK's BaseCollectActivity (a BaseActivity).
package com.jh.common.collect;

import com.jh.app.util.BaseActivity;

public class BaseCollectActivity extends BaseActivity {
}
