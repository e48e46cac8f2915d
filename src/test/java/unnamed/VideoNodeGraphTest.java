/*
 * Checks how VLiveComp keeps node layout per display target and per layer. Two nodes are created
 * and attached, then layout values are set for VideoNodeGraph.ROOT_NODE and for the main display.
 * A target with no value of its own reads the root's value: x 0.5 set on the root comes back for
 * "another target", and width 0.25 set on the root comes back for the display. The node is then
 * moved to another layer, one node is cleared and the other detached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.TextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoNodeGraphTest {

    @After
    public void stopEngine() throws Exception {
        EngineTestSupport.stopEngine();
    }


    @Test
    public void layoutIsKeptPerTargetAndPerLayerAndReadBack() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        Context app = RuntimeEnvironment.getApplication();
        VLiveComp.setMainDisplay(new TextureView(app));
        Object display = VLiveComp.getMainDisplay(), root = VideoNodeGraph.ROOT_NODE;
        InputSurfaceStream a = VLiveComp.createNode("a"), b = VLiveComp.createNode("b");
        VLiveComp.attachNode(a);
        VLiveComp.attachNode(b);
        // linked in order, and each handed a surface to draw into
        assertSame(b, VLiveComp.getNodeAt(1));
        assertNotNull(b.getInputSurface());

        VLiveComp.setNodeX(a, 0.5, root);
        // The display's own x of -0.5 overrides the root's 0.5 for that target only.
        VLiveComp.setNodeX(a, -0.5, display);
        VLiveComp.setNodeWidth(a, 0.25, root);
        // Visibility is set for the display target only, and is read back for it as false.
        VLiveComp.setNodeVisible(a, false, display);
        assertEquals(-0.5, VLiveComp.getNodeX(a, 0, display), 0);
        assertEquals(0.5, VLiveComp.getNodeX(a, 0, "another target"), 0);
        assertEquals(0.25, VLiveComp.getNodeWidth(a, 0, display), 0);
        assertFalse(VLiveComp.isNodeVisible(a, 0, display));
        // setMainDisplay placed whatever is on layer 1 at the lower right of the display
        assertEquals(0.75, VLiveComp.getNodeX(b, 1, display), 0);
        assertEquals(-0.75, VLiveComp.getNodeY(b, 1, display), 0);

        // After the move, getNodePair(0) must pair b with layer 0.
        VLiveComp.setNodeLayer(b, 0);
        assertEquals(b, VLiveComp.getNodePair(0).first);
        assertEquals(0, VLiveComp.getNodePair(0).second);
        // After clearNode, reads of a on layer 1 for the root give the defaults x 0 and width 1,
        // while the display still gives 0.75, the placement setMainDisplay gave layer 1.
        VLiveComp.clearNode(a);
        assertEquals(0.0, VLiveComp.getNodeX(a, 1, root), 0);
        assertEquals(1.0, VLiveComp.getNodeWidth(a, 1, root), 0);
        assertEquals(0.75, VLiveComp.getNodeX(a, 1, display), 0);

        VLiveComp.detachNode(b);
        // Detaching must take back the node's input surface and leave a at index 0.
        assertNull(b.getInputSurface());
        assertSame(a, VLiveComp.getNodeAt(0));
    }
}
