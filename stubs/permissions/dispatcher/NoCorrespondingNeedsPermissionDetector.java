// Stand-in for the PermissionsDispatcher lint check NoCorrespondingNeedsPermissionDetector: holds only its ISSUE for PermissionsDispatcherIssueRegistry (the check itself runs inside Android lint).
package permissions.dispatcher;

import com.android.tools.lint.detector.api.Category;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.Implementation;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;

public final class NoCorrespondingNeedsPermissionDetector extends Detector {
    static final Issue ISSUE = Issue.create("NoCorrespondingNeedsPermission",
            "The method annotated with @OnShowRationale, @OnPermissionDenied or @OnNeverAskAgain has no corresponding @NeedsPermission method",
            "Every @OnShowRationale, @OnPermissionDenied and @OnNeverAskAgain method must name the same permissions as a @NeedsPermission method.",
            Category.CORRECTNESS, 7, Severity.ERROR,
            new Implementation(NoCorrespondingNeedsPermissionDetector.class, Scope.JAVA_FILE_SCOPE));
}
