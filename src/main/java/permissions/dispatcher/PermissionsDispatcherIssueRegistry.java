package permissions.dispatcher;

import com.android.tools.lint.client.api.IssueRegistry;
import com.android.tools.lint.detector.api.Issue;

import java.util.Arrays;
import java.util.List;

/**
 * Registry that provides the issue set for this lint check
 */

public final class PermissionsDispatcherIssueRegistry extends IssueRegistry {
    @Override
    public List<Issue> getIssues() {
        // The three detectors whose issues this lint registry exposes; a detector's ISSUE must be
        // listed here for lint to run its check.
        return Arrays.asList(
                CallNeedsPermissionDetector.ISSUE,
                CallOnRequestPermissionsResultDetector.ISSUE,
                NoCorrespondingNeedsPermissionDetector.ISSUE);
    }
}
