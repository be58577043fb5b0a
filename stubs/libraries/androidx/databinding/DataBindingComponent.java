// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates for each app (it
// does not run here). This app declares no binding adapters, so the interface has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
