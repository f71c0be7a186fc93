// Stand-in for cling's Item (org.fourthline.cling.support.model.item), which the registries don't
// serve: a media item that can be cast. The app only holds it.
package org.fourthline.cling.support.model.item;

public class Item {
}
