// Stand-in for the PermissionsDispatcher lint check CallOnRequestPermissionsResultDetector: holds only its ISSUE for PermissionsDispatcherIssueRegistry (the check itself runs inside Android lint).
package permissions.dispatcher;

import com.android.tools.lint.detector.api.Category;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.Implementation;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;

public final class CallOnRequestPermissionsResultDetector extends Detector {
    static final Issue ISSUE = Issue.create("NeedOnRequestPermissionsResult",
            "Call onRequestPermissionsResult of the generated PermissionsDispatcher class in the respective method of your Activity or Fragment",
            "A @RuntimePermissions class must forward onRequestPermissionsResult to its generated PermissionsDispatcher, or permission results are lost.",
            Category.CORRECTNESS, 7, Severity.ERROR,
            new Implementation(CallOnRequestPermissionsResultDetector.class, Scope.JAVA_FILE_SCOPE));
}
