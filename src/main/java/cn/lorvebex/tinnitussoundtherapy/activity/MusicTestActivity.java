/*
 * Empty activity; everything it does is inherited from BaseActivity.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

public class MusicTestActivity extends BaseActivity {
}
