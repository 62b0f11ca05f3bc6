/*
 * Fragment base that holds a back fragment tag, empty until setBackFragmentTag stores one.
 */
package com.lorvidor.http;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private String backFragmentTag = "";
	
	public void setBackFragmentTag(String tagBackFragment){
		this.backFragmentTag = tagBackFragment;
	}
	
	public String getBackFragmentTag()
	{
		return this.backFragmentTag;
	}
}
