/*
 * Opens the date format screen and checks its three spinners. The choices feed a live preview, Set
 * stores the three chosen indexes, and Reset stores 0, 2, 3 and raises the shared change flag.
 */
package zenvedor.digitalclocklivewallpaper

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateFormatTest {
    private val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())

    private fun open(): Pair<List<Spinner>, View> {
        val activity = Robolectric.buildActivity(DateFormat::class.java).setup().get()
        // Lets the screen fill its spinners and preview before they are read.
        settle(50)
        val root = activity.findViewById<View>(R.id.dateFormat)
        return root.tree().filterIsInstance<Spinner>() to root
    }

    @Test
    fun choicesChangeThePreviewAndSetStoresThem() {
        val (spinners, root) = open()
        // Each spinner offers nine choices, indexes 0 to 8.
        assertEquals(9, spinners[0].adapter.count)
        spinners[0].setSelection(8)
        spinners[1].setSelection(5)
        spinners[2].setSelection(6)
        settle(50)
        val now = Calendar.getInstance()
        // The preview is the text view that starts with a space and is not a spinner's own item
        // view. With 8, 5 and 6 chosen it reads a space, the two-digit month, a space and the
        // year.
        val preview = root.tree().filterIsInstance<TextView>().single { it.text.startsWith(" ") && it.parent !is Spinner }
        assertEquals(String.format(Locale.US, " %02d %d", now[Calendar.MONTH] + 1, now[Calendar.YEAR]), preview.text.toString())
        root.withText("Set").performClick()
        assertEquals(listOf(8, 5, 6), listOf(settings.firstIndex.value, settings.secondIndex.value, settings.thirdIndex.value))
    }

    @Test
    fun resetStoresDayDateAndMonth() {
        settings.firstIndex.value = 7
        settings.thirdIndex.value = 1
        val (spinners, root) = open()
        // The stored first index 7 is already selected when the screen opens.
        assertEquals(7, spinners[0].selectedItemPosition)
        ClockSettings2.sharedFlag = false
        root.withText("Reset").performClick()
        assertEquals(listOf(0, 2, 3), listOf(settings.firstIndex.value, settings.secondIndex.value, settings.thirdIndex.value))
        assertTrue(ClockSettings2.sharedFlag)
    }
}
