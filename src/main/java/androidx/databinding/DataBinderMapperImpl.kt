package androidx.databinding

import android.view.View
import com.zenrario.R
import com.zenrario.databinding.ActivitySignupBinding

/**
 * The mapper that DataBindingUtil loads by this name, written as the data-binding compiler would
 * generate it for this app's one bound layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Only activity_signup gets a binding. Any other layout id gives null, so DataBindingUtil has
     * no binding for it.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_signup) ActivitySignupBinding(view) else null

    /**
     * Layouts with several root views are never bound here.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
