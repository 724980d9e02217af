package com.valtaren.littledoctor;

import com.umeng.socialize.media.WBShareCallBackActivity;

//This class is define for receive micro-blog sharing callback
public class WBShareActivity extends WBShareCallBackActivity {

}
