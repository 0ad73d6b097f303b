/*
 * The list screen receives the adapter built by ThemeListPresenter.load.
 */
package theme.preview;

import adapter.ThemeAdapter;

public interface ThemeListView{
    void setAdapter(ThemeAdapter themeAdapter);
}
