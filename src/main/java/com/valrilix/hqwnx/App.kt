package com.valrilix.hqwnx

import com.garvarel.basic.base.BaseApplication

/**
 * 应用：启动时的初始化由 androidx.startup 的 AppStartUp 完成
 */
class App : BaseApplication()
