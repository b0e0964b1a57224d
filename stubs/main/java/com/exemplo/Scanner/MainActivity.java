// Stand-in for another program's scanner screen (com.exemplo.Scanner.MainActivity), which Scanner.getScanner's
// intent opens: a plain, empty activity.
package com.exemplo.Scanner;

import android.app.Activity;

public class MainActivity extends Activity {
}
