package permissions.dispatcher;

import com.android.tools.lint.client.api.IssueRegistry;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Scope;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

/**
 * Job 84: lint asks the registry for its issues and looks them up by id; an id it doesn't hold is unknown.
 */
public class PermissionsDispatcherIssueRegistryTest {

    @Test
    public void lintFindsTheThreeIssuesByIdAndNoOther() {
        IssueRegistry registry = new PermissionsDispatcherIssueRegistry();
        List<Class<?>> detectors = new ArrayList<>();
        for (Issue issue : registry.getIssues()) {
            detectors.add(issue.getImplementation().getDetectorClass());
            // Each issue must come back as the same instance when looked up by its own id.
            assertSame(issue, registry.getIssue(issue.getId()));
            assertEquals(Scope.JAVA_FILE_SCOPE, issue.getImplementation().getScope());
        }
        // The list comparison also fixes the order in which the registry returns the issues.
        assertEquals(Arrays.<Class<?>>asList(CallNeedsPermissionDetector.class, CallOnRequestPermissionsResultDetector.class,
                NoCorrespondingNeedsPermissionDetector.class), detectors);
        assertSame(CallNeedsPermissionDetector.ISSUE, registry.getIssue("CallNeedsPermission"));
        // A near-miss id is unknown to both getIssue and isIssueId.
        assertNull(registry.getIssue("CallNeedPermission"));
        assertFalse(registry.isIssueId("CallNeedPermission"));
    }
}
