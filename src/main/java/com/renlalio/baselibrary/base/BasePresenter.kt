/*
 * Holds the attached view from attachView until detachView sets it back to null.
 */
package com.renlalio.baselibrary.base

/**
 * 功能描述: Mvp模式中Presenter的基类
 */
abstract class BasePresenter<V: BaseView> {
    private var mvpView: BaseView? = null

    //绑定View
    open fun attachView(view: BaseView) {
        this.mvpView = view
    }

    //解除绑定
    open fun detachView() {
        mvpView = null
    }
}
