/*
 * Asked once per count until that icon is cached; null leaves the icon without background.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import android.graphics.drawable.Drawable;

/**
 * 按聚合中的点数给出聚合标记的背景。
 */
public interface ClusterRender {

    Drawable getDrawAble(int clusterNum);
}
