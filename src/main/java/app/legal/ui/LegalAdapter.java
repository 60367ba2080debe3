/*
 * Turns a list of LegalDocument into rows for the legal screen. When the tenant policy is present
 * it comes first under its own header, followed by a developer-policy header and the remaining
 * documents. Otherwise the documents appear in their given order without headers. A version row
 * always ends the list. Each row's LegalItemType supplies its view type id and layout, and
 * document rows pass taps to the listener given to the constructor.
 */
package app.legal.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.legal.model.LegalDocument;
import app.ui.adapter.BaseViewHolder;
import app.common.helpers.DimenUtils;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class LegalAdapter extends RecyclerView.Adapter<LegalAdapter.LegalViewHolder> {
    private List<LegalItem> items;
    /**
     * Receives the tapped document from DocumentViewHolder.
     */
    private Action1<LegalDocument> documentClickListener;

    public LegalAdapter(List<LegalDocument> documents, Action1<LegalDocument> listener) {
        documentClickListener = listener;

        items = new ArrayList<>();
        // Example: [A, TENANT_POLICY, B] becomes tenant header, TENANT_POLICY, developer header,
        // A, B, version row.
        if (containsTenantPolicy(documents)) {
            items.add(new LegalItem(R.string.legal_tenant_policy));

            items.add(new LegalItem(LegalDocument.TENANT_POLICY));
            // Removes the policy from the caller's list so the loop below does not add it twice.
            // List.remove takes out only the first equal element.
            documents.remove(LegalDocument.TENANT_POLICY);
            items.add(new LegalItem(R.string.legal_dev_policy));

            for (LegalDocument doc : documents) {
                items.add(new LegalItem(doc));
            }
        } else {
            for (LegalDocument doc : documents) {
                items.add(new LegalItem(doc));
            }
        }

        items.add(new LegalItem(String.format(DimenUtils.getString(R.string.version_application), "2.7.6")));
        notifyDataSetChanged();
    }

    /**
     * Linear scan using equals; an empty list returns false.
     */
    private boolean containsTenantPolicy(List<LegalDocument> documents) {
        for (LegalDocument doc : documents) {
            if (doc.equals(LegalDocument.TENANT_POLICY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(LegalViewHolder vh, final int position) {
        vh.bind(items.get(position));
    }

    @Override
    public LegalViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // type is an id returned by getItemViewType, so it maps back to the row's LegalItemType.
        LegalItemType itemType = LegalItemType.getById(type);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View target = inflater.inflate(itemType.layoutRes, parent, false);
        LegalViewHolder holder = itemType.getViewHolder(target, this);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum constant's counter-based id.
        return items.get(position).type.id;
    }

    /**
     * One row: only the field matching type is set, which is document, titleRes or versionText.
     */
    class LegalItem {
        final LegalItemType type;

        LegalDocument document;
        int titleRes;
        String versionText;

        LegalItem(LegalDocument document) {
            this.document = document;
            this.type = LegalItemType.DOCUMENT;
        }

        LegalItem(int titleRes) {
            this.titleRes = titleRes;
            this.type = LegalItemType.HEADER;
        }

        LegalItem(String versionText) {
            this.versionText = versionText;
            this.type = LegalItemType.VERSION_APP;
        }
    }

    enum LegalItemType {
        HEADER(R.layout.legal_li_header) {
            @Override
            LegalViewHolder getViewHolder(View target, final LegalAdapter adapter) {
                return new HeaderViewHolder(target);
            }
        },

        DOCUMENT(R.layout.legal_li_document) {
            @Override
            LegalViewHolder getViewHolder(View target, final LegalAdapter adapter) {
                return new DocumentViewHolder(target, adapter);
            }
        },

        /**
         * Reuses the document layout but binds the version text, with no click listener.
         */
        VERSION_APP(R.layout.legal_li_document) {
            @Override
            LegalViewHolder getViewHolder(View target, final LegalAdapter adapter) {
                return new VersionViewHolder(target);
            }
        };

        /**
         * Ids follow declaration order: HEADER 0, DOCUMENT 1, VERSION_APP 2. An enum's constructor
         * cannot read the enum's own static fields, so the counter lives in the nested IdCounter
         * class.
         */
        final int id;
        final int layoutRes;

        /**
         * Linear lookup by id; an unknown id yields null.
         */
        public static LegalItemType getById(int type) {
            for (LegalItemType itemType : values()) {
                if (type == itemType.id) {
                    return itemType;
                }
            }
            return null;
        }

        abstract LegalViewHolder getViewHolder(View target, LegalAdapter adapter);

        LegalItemType(int layoutRes) {
            this.id = IdCounter.nextId++;
            this.layoutRes = layoutRes;
        }

        private static class IdCounter {
            public static int nextId = 0;
        }
    }

    /**
     * Subclasses look up their title view in onInitView and fill it from the row in bind.
     */
    abstract static class LegalViewHolder extends BaseViewHolder {
        abstract void bind(LegalAdapter.LegalItem item);

        LegalViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends LegalViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.legal_headerTitle);
        }

        void bind(LegalAdapter.LegalItem item) {
            titleView.setText(item.titleRes);
        }
    }

    static class DocumentViewHolder extends LegalViewHolder {
        TextView titleView;
        private final LegalAdapter adapter;

        DocumentViewHolder(View itemView, LegalAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.legal_documentTitle);
        }

        void bind(final LegalAdapter.LegalItem item) {
            titleView.setText(item.document.nameRes);
            // Each bind sets a new listener, replacing the one from the holder's previous row when
            // it is recycled.
            titleView.setOnClickListener(v -> adapter.documentClickListener.call(item.document));
        }
    }

    static class VersionViewHolder extends LegalViewHolder {
        TextView titleView;

        VersionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.legal_documentTitle);
        }

        void bind(LegalAdapter.LegalItem item) {
            titleView.setText(item.versionText);
        }
    }

}
