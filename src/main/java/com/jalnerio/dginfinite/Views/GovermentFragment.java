package com.jalnerio.dginfinite.Views;

import com.jalnerio.dginfinite.fragment.BaseFragment;

/**
 * 便民服务
 *
 */
public class GovermentFragment extends BaseFragment {
}
