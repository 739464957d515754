/*
 * Robolectric test that BaseMvpActivity attaches its presenter to the screen's mvpView when the
 * activity is created and detaches it when it is destroyed. MvpTestActivity supplies itself as the
 * view, and its Presenter records the attached view so the test can read it.
 */
package com.renlalio.baselibrary.base

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A screen built on BaseMvpActivity, as the callers supply one. */
class MvpTestActivity : BaseMvpActivity<MvpTestActivity.Presenter, BaseView>(), BaseView {
    class Presenter : BasePresenter<BaseView>() {
        /**
         * Set in attachView and cleared in detachView, each time after the base call.
         */
        var view: BaseView? = null
        override fun attachView(view: BaseView) {
            super.attachView(view)
            this.view = view
        }

        override fun detachView() {
            super.detachView()
            view = null
        }
    }

    override val mvpView: BaseView get() = this
    override fun initMvpPresenter() = Presenter()
    fun currentPresenter() = presenter
}

@RunWith(RobolectricTestRunner::class)
class BaseMvpActivityTest {
    @Test
    fun presenterAttachedOnCreateAndDetachedOnDestroy() {
        val controller = Robolectric.buildActivity(MvpTestActivity::class.java).setup()
        val presenter = controller.get().currentPresenter()
        // The attached view is the activity itself because mvpView returns this.
        assertSame(controller.get(), presenter.view)
        controller.destroy()
        assertNull(presenter.view)
    }
}
