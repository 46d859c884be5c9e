// Stand-in for soup.neumorphism.NeumorphCardView, which no registry here serves: a plain
// FrameLayout that holds its child, without the neumorphic shadows.
package soup.neumorphism

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NeumorphCardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
