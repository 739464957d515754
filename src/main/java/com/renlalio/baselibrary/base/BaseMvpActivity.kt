/*
 * Base activity for the MVP pattern: the subclass supplies the presenter and its view, and the
 * presenter is created lazily on first access. It is attached to mvpView in onCreate and detached
 * in onDestroy.
 */
package com.renlalio.baselibrary.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 功能描述: Mvp模式中的Activity基类
 */
abstract class BaseMvpActivity<P : BasePresenter<V>, V : BaseView>(contentLayoutId: Int = 0) : AppCompatActivity(contentLayoutId) {
    /**
     * 获取到具体的Presenter
     */
    protected val presenter: P by lazy { initMvpPresenter() }

    /**
     * 获取到与之绑定的View
     */
    protected abstract val mvpView: V


    /**
     * 初始化MVP的Presenter
     */
    protected abstract fun initMvpPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //关联View
        presenter.attachView(mvpView)
    }

    override fun onDestroy() {
        super.onDestroy()
        //解除关联
        presenter.detachView()
    }
}
