/*
 * Feeds onboarding step items to a list view, drawing each one as a numbered circle with a
 * connector line. The adapter keeps a reference to the list passed in, so changes made to that
 * list show up on the next redraw. A completed row shows a check mark and a brand-coloured
 * connector. The current row shows a highlighted circle that depends on night mode. Every other
 * row uses future-step styling with a disabled-coloured connector.
 */
package com.quavatix.usagemonitorlib.android.ui.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.androidui.R
import com.quavatix.usagemonitor.androidui.databinding.OnboardingSetupItemBinding
import com.quavatix.usagemonitorlib.android.ui.utils.ThemeUtils

class OnboardingStepsAdapter(private val activity: Activity,
                             mSetupItems: ArrayList<OnboardingStepItem>
): BaseAdapter() {
    private val steps: ArrayList<OnboardingStepItem>
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    init {
        this.steps = mSetupItems
    }

    override fun getCount(): Int {
        return steps.size
    }

    override fun getItem(position: Int): Any {
        return steps[position]
    }

    override fun getItemId(position: Int): Long {
        // Every item reports id 0, so ids can't tell rows apart.
        return 0
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        val binding: OnboardingSetupItemBinding
        // A recycled row is rebound with bind instead of being inflated again. Each branch below
        // resets the visibility, circle and connector, so the row doesn't keep the previous item's
        // look.
        if (v == null) {
            binding = OnboardingSetupItemBinding.inflate(inflater, parent, false)
        } else {
            binding = OnboardingSetupItemBinding.bind(v)
        }
        val view = v ?: binding.root
        val item = steps[position]
        val text = binding.setupItemText
        val circle = binding.circle
        val connector = binding.connector
        val counter = binding.counter
        val checkImage = binding.checkImage

        text.text = item.displayText
        // The counter is 1-based: position 0 shows "1".
        counter.text = (position + 1).toString()
        if (item.isCompleted()) {
            checkImage.visibility = View.VISIBLE
            counter.visibility = View.GONE
            circle.setImageDrawable(
                ContextCompat.getDrawable(activity, R.drawable.onboarding_circle_completed_step)
            )
            // Completed and current rows share the same connector colour; only future rows use the
            // disabled colour.
            connector.setBackgroundResource(R.color.secondary_brand_dark)
        } else {
            checkImage.visibility = View.GONE
            counter.visibility = View.VISIBLE
            if (item.isCurrent()) {
                if (ThemeUtils.isNightMode(activity)) {
                    circle.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.onboarding_circle_next_step_night)
                    )
                    counter.setTextColor(ContextCompat.getColor(activity, R.color.copy_text))
                } else {
                    circle.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.onboarding_circle_next_step)
                    )
                    counter.setTextColor(ContextCompat.getColor(activity, R.color.light_background))
                }
                connector.setBackgroundResource(R.color.secondary_brand_dark)
            } else {
                circle.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.onboarding_circle_future_step)
                )
                counter.setTextColor(ContextCompat.getColor(activity, R.color.copy_text))
                connector.setBackgroundResource(R.color.disabled_item)
            }
        }
        // The first row hides its connector. INVISIBLE keeps the space it takes up, so the layout
        // stays aligned with the other rows.
        if (position == 0) {
            connector.visibility = View.INVISIBLE
        } else {
            connector.visibility = View.VISIBLE
        }

        return view
    }
}
