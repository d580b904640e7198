/*
 * Keeps the temperature range label in step with the fragment's range slider while it is dragged,
 * and delays the fragment's temperatureRunnable on the fragment's handler. During a drag, a()
 * rewrites the label and moves the pending run later. b() cancels any pending run and writes the
 * final range.
 */
package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

import tr.com.obbetec.invidyo.R;

//温度范围滑动监听
public final class RangeLabelUpdater implements SimpleRangeView.d_2 {
    public final RangeLoadTask owner;

    public RangeLabelUpdater(RangeLoadTask owner) {
        this.owner = owner;
    }

	//滑动中: 更新文字, 并延迟1秒执行温度回调
    @Override
    public final void a() {
        CameraSettingsFragment fragment = this.owner.fragment;
        //temperatureRangeText 是TextView, 设置文字
        fragment.temperatureRangeText.setText(this.owner.fragment.getResources().getString(R.string.temp_range, new Object[]{this.owner.fragment.temperatureRange.getStart(), this.owner.fragment.temperatureRange.getEnd()}));
        // Removing before posting keeps at most one run pending, so it fires only after 1000 ms
        // without another a() call; moves at 0 and 600 ms give one run at 1600 ms.
        this.owner.fragment.handler.removeCallbacks(this.owner.fragment.temperatureRunnable);
        this.owner.fragment.handler.postDelayed(this.owner.fragment.temperatureRunnable, 1000L);
    }
	
	//结束事件
    @Override
    public final void b() {
        CameraSettingsFragment fragment = this.owner.fragment;
        //移除此回调
        fragment.handler.removeCallbacks(this.owner.fragment.temperatureRunnable);
        fragment = this.owner.fragment;
        //显示最终范围
        fragment.temperatureRangeText.setText(this.owner.fragment.getResources().getString(R.string.temp_range, new Object[]{this.owner.fragment.temperatureRange.getStart(), this.owner.fragment.temperatureRange.getEnd()}));
    }
}
