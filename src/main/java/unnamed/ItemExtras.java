package unnamed;

/**
 * Extra data of a DrawerLeftItem. It holds nothing yet; DrawerLeftItem only prints it.
 */
public class ItemExtras {
}
