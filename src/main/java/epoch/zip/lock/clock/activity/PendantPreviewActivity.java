/*
 * Lets the user pick a pendant from a three-column RecyclerView with one cell per entry of
 * AppConstants.PENDANT_ICONS. The adapter is an anonymous class with no data of its own, so
 * position N shows PENDANT_ICONS[N]. A tap writes the chosen index through PrefsUtil under two
 * keys and closes the screen.
 */
package epoch.zip.lock.clock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import epoch.zip.lock.clock.R;
import epoch.zip.lock.clock.utils.AppConstants;
import epoch.zip.lock.clock.utils.PrefsUtil;

/**
 * Grid of the pendants, laid out like the zipper screen. A tap stores the pendant's index.
 */
public class PendantPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zipper_preview);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.zipper_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zipper_card_view, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. The
                // thumbnail is looked up by id on each bind rather than cached in the holder.
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ImageView thumbnail = holder.itemView.findViewById(R.id.zip_thumbnail);
                thumbnail.setImageResource(AppConstants.PENDANT_ICONS[position]);
                // Each bind replaces the previous listener, so a recycled cell never keeps the
                // click of its earlier position.
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PendantPreviewActivity.this, "Pendant Set Successfully", Toast.LENGTH_SHORT).show();
                        // The position is read from the holder when the tap happens, not captured
                        // at bind, so it matches the cell as it is now. Tapping the third cell
                        // stores 2 under both keys.
                        PrefsUtil.putInt(PendantPreviewActivity.this, "prf_pendant_img", holder.getAdapterPosition());
                        PrefsUtil.putIntValue(PendantPreviewActivity.this, PrefsUtil.PENDANT_POS, holder.getAdapterPosition());
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return AppConstants.PENDANT_ICONS.length;
            }
        });
    }
}
