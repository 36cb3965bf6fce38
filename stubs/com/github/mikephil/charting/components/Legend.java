// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the chart's legend
// component (this stand-in draws no legend).
package com.github.mikephil.charting.components;

/**
 * Holds no form or entries, unlike the library's Legend.
 */
public class Legend extends ComponentBase {
}
