/*
 * Copies a view-model library view id into a mutable static field when the class loads.
 */
package app.resources;

import androidx.lifecycle.viewmodel.R;

public abstract class ResourceIds {

    public static int view_tree_view_model_store_owner = R.id.view_tree_view_model_store_owner;

}
