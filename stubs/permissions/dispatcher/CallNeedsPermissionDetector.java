// Stand-in for the PermissionsDispatcher lint check CallNeedsPermissionDetector: holds only its ISSUE for PermissionsDispatcherIssueRegistry (the check itself runs inside Android lint).
package permissions.dispatcher;

import com.android.tools.lint.detector.api.Category;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.Implementation;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;

public final class CallNeedsPermissionDetector extends Detector {
    static final Issue ISSUE = Issue.create("CallNeedsPermission",
            "Call the corresponding WithPermissionCheck method of the generated PermissionsDispatcher class instead",
            "Directly calling a method annotated with @NeedsPermission may cause a crash on devices that deny the permission; call the generated WithPermissionCheck method.",
            Category.CORRECTNESS, 7, Severity.ERROR,
            new Implementation(CallNeedsPermissionDetector.class, Scope.JAVA_FILE_SCOPE));
}
