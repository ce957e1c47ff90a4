package com.solronix.finewifiremocon.fragments;

import androidx.fragment.app.Fragment;

import com.solronix.finewifiremocon.DecorateNaviActivity2;

public class BaseFragment extends Fragment {

    /** 떨어져 있으면 null */
    public DecorateNaviActivity2 getMainActivity() {
        return (DecorateNaviActivity2) getActivity();
    }

    /**
     * 기본은 폴더 화면으로 돌아간다. 액티비티의 onBackPressed 가 이 메서드를 부르므로 그쪽을 다시 부르면 안 된다.
     */
    public void onBackPressed() {
        if (getMainActivity() != null)
            getMainActivity().switchFragment(new FragmentDecorateFolderSub());
    }
}
